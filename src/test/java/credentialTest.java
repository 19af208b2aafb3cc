/*
 * Checks that a start with the web login puts its user and password into the run string and leaves
 * no error. It also checks that an unknown login sets the error, shows an alert, and keeps the
 * guest user with no -p option.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class credentialTest {

   @Before
   public void newUser() {
      page.reset();
   }

   @Test
   public void theCredentialsOfTheWebLoginLandInTheRunString() throws Exception {
      runnative applet = page.start("localhost", page.props("start.properties"));
      assertTrue(applet.RS(null).endsWith(" -p Secret123 -u demouser -g 1024x768 localhost:" + page.port));
      assertEquals("", applet.getlasterror());
   }

   @Test
   public void anUnknownWebLoginIsAnInvalidCredential() throws Exception {
      Properties p = page.props("start.properties");
      // The test expects this name to be unknown to the credential answer, which then reports
      // failure.
      p.setProperty("username", "@nobody");
      runnative applet = page.start("localhost", p);
      assertEquals("Invalid credential!", applet.getlasterror());
      assertTrue(page.shown().indexOf("page: alert Invalid credential!") > -1);
      assertTrue(applet.RS(null).endsWith(" -u guest -g 1024x768 localhost:" + page.port));
   }
}
