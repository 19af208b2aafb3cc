/*
 * Checks an SSL start for host tsweb.test. jw_ssh.job must ask for a port.bin check, two local
 * forwards for the web and RDP ports, and SSH with the web credentials. The client archive must
 * come through the forwarded web port, and the run string and client line must target the
 * forwarded RDP port. A second start must reuse both ports and leave allports.bin unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class sslTest {

   @Before
   public void newUser() {
      page.reset();
   }

   @Test
   public void theClientComesThroughTheTunnelAndConnectsThroughIt() throws Exception {
      runnative applet = page.start("tsweb.test", page.props("ssl.properties"));
      String http = applet.ssh_http;
      String rdp = applet.ssh_rdp;
      assertTrue(applet.usessl);
      String job = page.read(new File(page.print, "jw_ssh.job"));
      assertTrue(job, job.startsWith("1=CHECKING:http://localhost:" + http + "/java/img/port.bin#PROXY:DIRECT@"));
      assertTrue(job, job.indexOf("#TUNNEL:l:0.0.0.0:" + http + ":localhost:" + page.port + ",l:0.0.0.0:" + rdp + ":localhost:3389#") > -1);
      assertTrue(job, job.endsWith("#SSH:tsweb.test:" + page.port + "@demouser:Secret123\u00b0"));
      assertTrue(page.shown().indexOf("File to be downloaded http://localhost:" + http + "/java/rdesktop.tar") > -1);
      assertEquals(new File("target/www/java/rdesktop.tar").length(), new File(page.client, "rdesktop.tar").length());
      assertTrue(applet.RS(null).endsWith(" -u demouser -g 1024x768 localhost:" + rdp));
      assertTrue(page.clientLine().endsWith(" localhost:" + rdp + "\n"));

      // Saved before the second start, so the test can show the ports are reused rather than
      // written anew.
      String ports = page.read(new File(page.print, "allports.bin"));
      applet = page.start("tsweb.test", page.props("ssl.properties"));
      assertEquals(http, applet.ssh_http);
      assertEquals(rdp, applet.ssh_rdp);
      assertEquals(ports, page.read(new File(page.print, "allports.bin")));
   }
}
