/*
 * Checks f's helpers on fixed inputs. fixPW must replace or prepend the user and password options
 * in the short and long styles, and splittoarr must skip empty pieces. decode and dexorMe must
 * undo a Base64, repeating-key XOR answer built here the same way the web server builds it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

public class fTest {

   String[] pw = new String[] {
      "demouser",
      "Secret123"
   };

   @Test
   public void fixPWSetsTheValuesOfTheOptionsOfTheRunString() {
      // Mode 4 is neither 3 nor 0, so the short -u and -p pair is used. Mode 0 picks -user and
      // -psw only because the run string already contains "-user ".
      assertEquals("-g 800x600 -u demouser -p Secret123 host:3389", f.fixPW(pw, "-g 800x600 -u guest -p x host:3389", 4));
      assertEquals("-server h -user demouser -psw Secret123", f.fixPW(pw, "-server h -user guest -psw x", 3));
      assertEquals("-user demouser -psw Secret123 -server h", f.fixPW(pw, "-user guest -psw x -server h", 0));
      assertEquals("-u demouser -p Secret123 h:1", f.fixPW(pw, "-u guest -p x h:1", 0));
      assertEquals("-u guest h:1", f.fixPW(null, "-u guest h:1", 0));
   }

   @Test
   public void fixPWAddsAMissingOptionAtTheFront() {
      assertEquals("-p Secret123 -g 800x600 -u demouser host:3389", f.fixPW(pw, "-g 800x600 -u guest host:3389", 1));
      // Missing options are prepended in order. -user is added first and -psw after it, so -psw
      // ends up in front.
      assertEquals("-psw Secret123 -user demouser -server h", f.fixPW(pw, "-server h", 3));
   }

   @Test
   public void splittoarrDropsEmptyPieces() {
      assertEquals(0, f.splittoarr("", ' ').length);
      assertArrayEquals(new String[] {"-z", "a:1"}, f.splittoarr(" -z  a:1", ' '));
      assertArrayEquals(new String[] {"a.jar"}, f.splittoarr("a.jar;", ';'));
   }

   @Test
   public void decodeAndDexorMeUndoTheCredentialAnswer() throws Exception {
      String key = "1700000000123000";
      byte[] text = ("username=demouser;pass=Secret123;" + key).getBytes("UTF-8");
      byte[] xored = new byte[text.length];
      for (int i = 0; i < text.length; i++) {
         xored[i] = (byte) (text[i] ^ key.charAt(i % key.length()));
      }
      String answer = Base64.getEncoder().encodeToString(xored);
      assertEquals(new String(text, "UTF-8"), new String(f.dexorMe(f.decode(answer), key), "UTF-8"));
   }
}
