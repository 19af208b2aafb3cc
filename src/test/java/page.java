/*
 * Runs runnative for the tests the way a page would. It lazily starts one web server on a free
 * loopback port for the whole JVM, writes that port into port.bin, and starts the applet through
 * browser with the given page properties. It copies System.out into a buffer that tests search,
 * and it waits for files the run produces. reset wipes the per-user folders and the static
 * download flags, so a test starts as a new user.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

/* Runs runnative as a page does: in the browser stand-in, against the web
   server stand-in on a free loopback port, with the page calls captured */
class page {

   static File home = new File(System.getProperty("user.home"));
   static File print = new File(home, "TsWebPrint");
   static File client = new File(home, "tsweb/linux");
   static PrintStream stdout = System.out;
   static ByteArrayOutputStream out = new ByteArrayOutputStream();
   static int port = 0;

   /**
    * port stays 0 until the first call, which binds the server to an ephemeral port and writes it
    * to port.bin before the accept thread starts. The method is synchronized, so concurrent
    * callers share one server.
    */
   static synchronized int port() throws IOException {
      if (port == 0) {
         webserver server = new webserver(0, new File("target/www"));
         port = server.server.getLocalPort();
         new File("target/www/java/img").mkdirs();
         write(new File("target/www/java/img/port.bin"), port + "\n");
         server.start();
      }
      return port;
   }

   static Properties props(String name) throws IOException {
      Properties p = new Properties();
      FileInputStream in = new FileInputStream("stubs/" + name);
      p.load(in);
      in.close();
      return p;
   }

   /* A new user: no files, no printjob, nothing downloaded yet */
   static void reset() {
      delete(print);
      delete(new File(home, "tsweb"));
      delete(new File("/tmp/webtmp"));
      whole.iamlocking = false;
      whole.downloadedalreadyssl = false;
      whole.downloadedalreadyprint = false;
      runnative.downloadedalready = false;
      runnative.renew = false;
   }

   /* From now on, shown() is what was printed */
   static void capture() {
      // Clearing the buffer limits shown() to output printed after this call.
      out.reset();
      // Each byte goes both to the buffer and to the real standard output, with autoflush on.
      System.setOut(new PrintStream(new OutputStream() {
         public void write(int b) {
            out.write(b);
            stdout.write(b);
         }
      }, true));
   }

   static runnative start(String host, Properties p) throws Exception {
      String codebase = "http://" + host + ":" + port() + "/";
      capture();
      runnative applet = browser.start(new URL(codebase), p);
      // Waits up to 600 × 200 ms, about two minutes, for the run to report ready. The applet is
      // returned even on timeout, leaving the assertions to fail.
      for (int i = 0; i < 600 && !applet.getoutputready(); i++) {
         Thread.sleep(200);
      }
      return applet;
   }

   static String shown() {
      return out.toString();
   }

   /* What the stand-in RDP client got, once it wrote it */
   static String clientLine() throws Exception {
      File log = new File(client, "rdesktop/rdesktop.log");
      // Waits up to 50 × 200 ms, about ten seconds, while the log is empty or absent, since
      // File.length gives 0 in both cases.
      for (int i = 0; i < 50 && log.length() == 0; i++) {
         Thread.sleep(200);
      }
      return read(log);
   }

   static String read(File file) throws IOException {
      return new String(Files.readAllBytes(file.toPath()), "UTF-8");
   }

   static void write(File file, String text) throws IOException {
      FileWriter w = new FileWriter(file);
      w.write(text);
      w.close();
   }

   static void delete(File file) {
      // listFiles gives null for a plain file or a missing path, so recursion stops there and
      // deletion runs bottom-up.
      File[] files = file.listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
         delete(files[i]);
      }
      file.delete();
   }
}
