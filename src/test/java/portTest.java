/*
 * Checks how runnative reads img/port.bin. A bare port gives that port with http, and a
 * "port:protocol" line sets both. A folder where port.bin cannot be fetched records an error
 * naming the server and turns web print off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class portTest {

   @Before
   public void newUser() {
      page.reset();
   }

   @Test
   public void portBinSetsTheLocalWebPortAndProtocol() throws Exception {
      runnative applet = page.start("localhost", page.props("start.properties"));
      assertEquals(String.valueOf(page.port), applet.webport_local);
      assertEquals("http", applet.webprotocol_local);
      assertTrue(applet.useprint);
      File portbin = new File("target/www/java/img/port.bin");
      // The finally restores the real port, because every later start in this JVM reads the same
      // port.bin.
      try {
         page.write(portbin, "8090:https\n");
         applet.setProtocolandPort_local("http://localhost:" + page.port + "/java/img/port.bin");
         assertEquals("8090", applet.webport_local);
         assertEquals("https", applet.webprotocol_local);
      } finally {
         page.write(portbin, page.port + "\n");
      }
   }

   @Test
   public void anUnreachablePortBinTurnsWebPrintOff() throws Exception {
      Properties p = page.props("start.properties");
      // The server answers 404 for files it does not have, so port.bin cannot be fetched from this
      // folder.
      p.setProperty("pathfrom", "nothere/");
      whole.downloadedalreadyssl = true;
      whole.downloadedalreadyprint = true;
      runnative.downloadedalready = true;
      runnative applet = page.start("localhost", p);
      assertEquals("http://localhost:" + page.port + " seems not to be accessible! <br>", applet.getlasterror());
      assertTrue(page.shown().indexOf("page: setlasterror http://localhost:" + page.port + " seems not") > -1);
      assertFalse(applet.useprint);
   }
}
