/*
 * Checks the same-port check. With sameasweb set, replaceForSameNonSSLPort puts the web port in
 * place of the RDP port in the run string and records host, port and an empty value in sendcheck,
 * which jw.s sends to the server. With nothing listening, jw.send repeats and gives up without
 * success.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class jwTest {

   @Test
   public void theSamePortCheckGetsTheServersAnswer() throws Exception {
      String port = String.valueOf(page.port());
      runnative applet = new runnative();
      applet.sameasweb = true;
      applet.webport = port;
      applet.rdpport = "3389";
      applet.RS("-u demouser -server localhost -port 3389 -g 1024x768");
      applet.replaceForSameNonSSLPort(false);
      assertEquals("-u demouser -server localhost -port " + port + " -g 1024x768", applet.RS(null));
      assertArrayEquals(new String[] {"localhost", port, ""}, applet.sendcheck);
      page.capture();
      jw.s(applet.sendcheck);
      assertTrue(page.shown().indexOf("Check was ok") > -1);
   }

   @Test
   public void withNoServerTheCheckGivesUpAfterFiveTries() throws Exception {
      // Binding port 0 and closing the socket at once yields a port that is very likely free.
      ServerSocket s = new ServerSocket(0);
      String free = String.valueOf(s.getLocalPort());
      s.close();
      page.capture();
      jw.send("127.0.0.1", free, "1", "");
      assertEquals(4, page.shown().split("ErrSK").length - 1);
      assertEquals(-1, page.shown().indexOf("Check was ok"));
   }
}
