import java.util.Base64;
import java.util.StringTokenizer;

/* Helpers of runnative: run string and list splitting, the credentials in
   the run string, the page function names and the credential transport */
class f {

   static int uni = 0;

   /* The pieces of s between the c's, empty pieces dropped */
   static String[] splittoarr(String s, char c) {
      StringTokenizer tok = new StringTokenizer(s, String.valueOf(c));
      String[] arr = new String[tok.countTokens()];
      for (int i = 0; i < arr.length; i++) {
         arr[i] = tok.nextToken();
      }
      return arr;
   }

   /* Puts user pw[0] and password pw[1] into the run string, mode 3 is
      runstring_win, mode 0 the current run string */
   static String fixPW(String[] pw, String runstring, int mode) {
      if (pw == null) return runstring;
      String[] opt = new String[] {
         "-u ",
         "-p "
      };
      if (mode == 3 || (mode == 0 && runstring.indexOf("-user ") > -1)) {
         opt = new String[] {
            "-user ",
            "-psw "
         };
      }
      for (int i = 0; i < opt.length; i++) {
         int k = runstring.indexOf(opt[i]);
         if (k < 0) {
            runstring = opt[i] + pw[i] + " " + runstring;
         } else {
            k += opt[i].length();
            int e = runstring.indexOf(" ", k);
            runstring = runstring.substring(0, k) + pw[i] + (e < 0 ? "" : runstring.substring(e));
         }
      }
      return runstring;
   }

   /* A new name for a page function */
   static synchronized String getUni() {
      uni++;
      return "jw" + System.currentTimeMillis() + "_" + uni;
   }

   /* The credential address beside port.bin */
   static String fixSIL(String url) {
      return url.substring(0, url.lastIndexOf("port.bin")) + "silk.bin?";
   }

   static byte[] decode(String s) {
      return Base64.getMimeDecoder().decode(s);
   }

   static byte[] dexorMe(byte[] data, String key) {
      byte[] k = key.getBytes();
      byte[] out = new byte[data.length];
      for (int i = 0; i < data.length; i++) {
         out[i] = (byte) (data[i] ^ k[i % k.length]);
      }
      return out;
   }
}
