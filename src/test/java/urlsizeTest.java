/*
 * Checks that urlsize.main returns the byte length of a served file, and -1 for an empty URL or
 * for a file the server answers with 404.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class urlsizeTest {

   @Test
   public void mainGivesTheSizeOfADownloadOrMinusOne() throws Exception {
      String java = "http://localhost:" + page.port() + "/java/";
      assertEquals(new File("target/www/java/tswebplus.jar").length(), urlsize.main(new String[] {java + "tswebplus.jar"}));
      assertEquals(-1, urlsize.main(new String[] {""}));
      assertEquals(-1, urlsize.main(new String[] {java + "missing.bin"}));
   }
}
