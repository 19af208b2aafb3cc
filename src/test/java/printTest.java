/*
 * Checks the web print setup of a first start: the option, counter and job files in TsWebPrint,
 * the copied tswebplus.jar and ssl folder, and the unique hash at the head of unique.jw. A second
 * start must raise number.bin to 2 while printjob.log still holds only the first start line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class printTest {

   @Before
   public void newUser() {
      page.reset();
   }

   @Test
   public void webPrintIsSetUpAndPrintjobStartedOnce() throws Exception {
      runnative applet = page.start("localhost", page.props("start.properties"));
      String hash = applet.uniquehash;
      assertEquals("4", page.read(new File(page.print, "jw_pdf.opt")));
      assertEquals("1", page.read(new File(page.print, "number.bin")));
      assertEquals("1=http://localhost:" + page.port + "/prints/" + hash + "/printjob.bin;", page.read(new File(page.print, "jw_print.job")));
      assertTrue(new File(page.print, "handshake.job").exists());
      assertEquals(new File("target/www/java/tswebplus.jar").length(), new File(page.print, "tswebplus.jar").length());
      assertTrue(new File(page.print, "ssl/ssl.txt").exists());
      assertTrue(page.read(new File("/tmp/webtmp/unique.jw")).startsWith(hash + "\r\n"));
      File log = new File(page.print, "printjob.log");
      // printjob appends its start line to this log, so the test waits up to ten seconds for that
      // line.
      for (int i = 0; i < 50 && log.length() == 0; i++) {
         Thread.sleep(200);
      }
      String started = "printjob started: java/ http://localhost:" + page.port + "/ " + hash + "\n";
      assertEquals(started, page.read(log));

      page.start("localhost", page.props("start.properties"));
      assertEquals("2", page.read(new File(page.print, "number.bin")));
      assertEquals(started, page.read(log));
   }
}
