/*
 * Checks the page side of a normal start. init signals the page, and progress runs from 2 to 100
 * percent both as page calls and as messages. getmessage hands out its text once, and the state
 * getters then report a finished download with no error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class startTest {

   @Before
   public void newUser() {
      page.reset();
   }

   @Test
   public void initSignalsThePageAndTheLauncherRunsTo100() throws Exception {
      runnative applet = page.start("localhost", page.props("start.properties"));
      assertTrue(applet.getoutputready());
      assertTrue(page.shown().indexOf("page: setsignal js_works_InIt") > -1);
      assertTrue(page.shown().indexOf("page: percentage 2\n") > -1);
      assertTrue(page.shown().indexOf("page: percentage 100\n") > -1);
      assertEquals("100", applet.getpercent());
   }

   @Test
   public void thePageReadsTheMessagesOnceAndTheStateOfTheRun() throws Exception {
      runnative applet = page.start("localhost", page.props("start.properties"));
      String messages = applet.getmessage();
      assertTrue(messages.indexOf("2% done!\n") > -1);
      assertTrue(messages.indexOf("100% done!\n") > -1);
      // The second read is empty, so getmessage clears what it has returned.
      assertEquals("", applet.getmessage());
      assertEquals("", applet.getlasterror());
      assertTrue(applet.getdownloaded());
      assertTrue(applet.getpopuexist());
      assertEquals("", applet.javainside());
   }
}
