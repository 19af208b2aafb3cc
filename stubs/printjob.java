/* Stand-in for printjob, the web print and SSL tunnel program that
   tswebplus.jar holds: it tells how it was started (on standard output and
   in printjob.log beside its jar), holds lock.ack beside its jar while it
   runs, opens each "l:0.0.0.0:<port>:<host>:<port>" of the TUNNEL parts of
   jw_ssh.job as a plain TCP forward listening on 127.0.0.1 (no SSH), and
   ends when its standard input closes. */
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class printjob {

   static FileLock lock;

   public static void main(String[] args) throws Exception {
      final File dir = new File(printjob.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
      lock = new FileOutputStream(new File(dir, "lock.ack")).getChannel().lock();
      String line = "printjob started:";
      for (int i = 0; i < args.length; i++) {
         line += " " + args[i];
      }
      System.out.println(line);
      FileWriter log = new FileWriter(new File(dir, "printjob.log"), true);
      log.write(line + "\n");
      log.close();
      Thread tunnels = new Thread() {
         public void run() {
            Set open = new HashSet();
            while (true) {
               tunnel(new File(dir, "jw_ssh.job"), open);
               try {
                  Thread.sleep(500);
               } catch (InterruptedException e) {}
            }
         }
      };
      tunnels.setDaemon(true);
      tunnels.start();
      while (System.in.read() > -1) {}
      System.exit(0);
   }

   static void tunnel(File job, Set open) {
      String s;
      try {
         s = new String(Files.readAllBytes(job.toPath()));
      } catch (IOException e) {
         return;
      }
      int t = s.indexOf("TUNNEL:");
      while (t > -1) {
         int e = s.indexOf("#", t);
         String[] forwards = s.substring(t + 7, e).split(",");
         for (int i = 0; i < forwards.length; i++) {
            String[] p = forwards[i].split(":");
            if (open.add(p[2])) forward(Integer.parseInt(p[2]), p[3], Integer.parseInt(p[4]));
         }
         t = s.indexOf("TUNNEL:", e);
      }
   }

   static void forward(int port, final String host, final int to) {
      final ServerSocket server;
      try {
         server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
      } catch (IOException e) {
         System.out.println("Tunnel port " + port + " not free: " + e.getMessage());
         return;
      }
      Thread accept = new Thread() {
         public void run() {
            while (true) {
               try {
                  Socket client = server.accept();
                  try {
                     Socket target = new Socket(host, to);
                     pump(client.getInputStream(), target.getOutputStream());
                     pump(target.getInputStream(), client.getOutputStream());
                  } catch (IOException e) {
                     client.close();
                  }
               } catch (IOException e) {
                  return;
               }
            }
         }
      };
      accept.setDaemon(true);
      accept.start();
   }

   static void pump(final InputStream in, final OutputStream out) {
      Thread t = new Thread() {
         public void run() {
            byte[] b = new byte[8192];
            int n;
            try {
               while ((n = in.read(b)) > -1) {
                  out.write(b, 0, n);
                  out.flush();
               }
            } catch (IOException e) {}
            try {
               out.close();
               in.close();
            } catch (IOException e) {}
         }
      };
      t.setDaemon(true);
      t.start();
   }
}
