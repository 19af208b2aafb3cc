/*
 * Starts runnative as a page does, against the local web server, and checks what the client side
 * receives. The tests cover the rdesktop.tar download and its refresh when the size differs, and
 * the server hash cached in allservers.bin and repeated in unique.jw. They also check the exact
 * run string the Linux client logs, the Default.rdp plist built in a separate Mac JVM, and how the
 * -s, -A and -n parts follow apptostart and seamless. Each test begins with reset, so every start
 * acts for a new user.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class clientTest {

   File served = new File("target/www/java/rdesktop.tar");
   /**
    * Only lengths are compared with served, so a download counts as correct when the two sizes
    * match.
    */
   File tar = new File(page.client, "rdesktop.tar");

   @Before
   public void newUser() {
      page.reset();
   }

   @Test
   public void theClientIsDownloadedAndAgainWhenItsSizeDiffers() throws Exception {
      page.start("localhost", page.props("start.properties"));
      assertEquals(served.length(), tar.length());
      // Five bytes give the archive a different size. Clearing downloadedalready makes the next
      // start in this JVM look at the archive again.
      page.write(tar, "stale");
      runnative.downloadedalready = false;
      page.start("localhost", page.props("start.properties"));
      assertEquals(served.length(), tar.length());
      assertTrue(page.shown().indexOf("Force update of file rdesktop.tar") > -1);
   }

   @Test
   public void theApplicationToStartGoesWithTheCachedServerHash() throws Exception {
      page.start("localhost", page.props("start.properties"));
      File allservers = new File(page.print, "allservers.bin");
      String servas = "http://localhost:" + page.port + "/java/serverhash.bin";
      // The first start stores the server hash address, a colon, the hash and a semicolon. In
      // unique.jw, entry 1 carries a 2 joined in front of that hash and the application name, and
      // 1.app is created.
      assertEquals(servas + ":7f3a9c2e41b8d605;", page.read(allservers));
      assertTrue(page.read(new File("/tmp/webtmp/unique.jw")).endsWith("\r\n1=27f3a9c2e41b8d605:notepad.exe"));
      assertTrue(new File("/tmp/webtmp/1.app").exists());
      // With another hash cached, the second start writes entry 2 as 29cached, which shows it
      // takes the cached value.
      page.write(allservers, servas + ":9cached;");
      page.start("localhost", page.props("start.properties"));
      assertTrue(page.read(new File("/tmp/webtmp/unique.jw")).endsWith("\r\n2=29cached:notepad.exe"));
   }

   @Test
   public void theLinuxClientGetsTheRunString() throws Exception {
      runnative applet = page.start("localhost", page.props("start.properties"));
      String hash = applet.uniquehash;
      // The whole log line, newline included, is compared, so any change in option order or
      // spacing fails the test. Here the password comes before the user and the port is the web
      // server's.
      assertEquals("-s %systemdrive%\\wsession\\runwsession.exe%sep%+unique:" + hash + "%sep%+apppath+1+notepad.exe -n ," + hash
         + " -z -r sound:local -p Secret123 -u demouser -g 1024x768 localhost:" + page.port + "\n", page.clientLine());
   }

   @Test
   public void theMacClientGetsAValueForEachKeyOfDefaultRdp() throws Exception {
      Properties p = page.props("start.properties");
      p.remove("useprint");
      p.setProperty("useold", "no");
      p.setProperty("runstring_mac", "-u guest -n localhost -t 3389");
      p.setProperty("commandarch_mac", "rdesktop.tar");
      File props = new File("target/mac.properties");
      FileOutputStream out = new FileOutputStream(props);
      p.store(out, null);
      out.close();
      // The plist path contains the web port, and page.port() starts the server first if no start
      // has done so yet.
      File rdp = new File("/var/tmp/RDP-localhost-" + page.port() + "/Default.rdp");
      rdp.delete();
      /* The Mac launch runs as far as this system allows, in a JVM of its own */
      Process mac = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se,jdk.dynalink,jdk.unsupported",
         "-Dos.name=Mac OS X", "-Duser.home=" + page.home, "-cp", System.getProperty("java.class.path"),
         "browser", "http://localhost:" + page.port + "/", props.getPath()}).inheritIO().start();
      // Polls up to 150 times at 200 ms, about 30 seconds, until the plist ends with its closing
      // tag. The process is destroyed afterwards, whether or not it has finished.
      for (int i = 0; i < 150 && !(rdp.exists() && page.read(rdp).endsWith("</plist>")); i++) {
         Thread.sleep(200);
      }
      mac.destroy();
      String plist = page.read(rdp);
      assertTrue(plist, plist.indexOf("<key>UserName</key><string>demouser</string>") > -1);
      // No "</key><key>" sequence means every key is followed by a value rather than by the next
      // key.
      assertEquals(plist, -1, plist.indexOf("</key><key>"));
   }

   @Test
   public void theRunStringFollowsTheApplicationAndSeamless() throws Exception {
      Properties p = page.props("start.properties");
      p.remove("apptostart");
      String hash = page.start("localhost", p).uniquehash;
      String line = page.clientLine();
      // With no apptostart the apppath piece ends empty and -n gets a dot before the hash.
      // Seamless adds -A and changes the mark to an asterisk, and an application together with
      // seamless gives a colon. The number after apppath rises by one with each start.
      assertTrue(line, line.startsWith("-s %systemdrive%\\wsession\\runwsession.exe%sep%+unique:" + hash + "%sep%+apppath+1+ -n ." + hash + " -z "));
      // Deleting the log makes clientLine wait for the next start's line instead of reading the
      // old one.
      new File(page.client, "rdesktop/rdesktop.log").delete();
      p.setProperty("seamless", "yes");
      page.start("localhost", p);
      line = page.clientLine();
      assertTrue(line, line.startsWith("-A -s %systemdrive%\\wsession\\runwsession.exe%sep%+unique:" + hash + "%sep%+apppath+2+ -n *" + hash + " -z "));
      new File(page.client, "rdesktop/rdesktop.log").delete();
      p.setProperty("apptostart", "notepad.exe");
      page.start("localhost", p);
      line = page.clientLine();
      assertTrue(line, line.startsWith("-A -s %systemdrive%\\wsession\\runwsession.exe%sep%+unique:" + hash + "%sep%+apppath+3+notepad.exe -n :" + hash + " -z "));
   }
}
