/*
 * Checks that prepareProxy reports the HTTP proxy from the http.proxy properties, otherwise the
 * SOCKS proxy from the socksProxy properties, as "TYPE:host:port", and DIRECT once all four are
 * cleared. The finally clears them so later tests in this JVM see no proxy.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class proxy_jwTest {

   @Test
   public void prepareProxyNamesTheProxyOfTheSystemProperties() {
      proxy_jw p = new proxy_jw();
      try {
         System.setProperty("http.proxyHost", "proxy.test");
         System.setProperty("http.proxyPort", "3128");
         assertEquals("HTTP:proxy.test:3128", p.prepareProxy("tsweb.test"));
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
         System.setProperty("socksProxyHost", "socks.test");
         System.setProperty("socksProxyPort", "1080");
         assertEquals("SOCKS:socks.test:1080", p.prepareProxy("http://tsweb.test"));
      } finally {
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
         System.clearProperty("socksProxyHost");
         System.clearProperty("socksProxyPort");
      }
      assertEquals("DIRECT", p.prepareProxy("http://tsweb.test"));
   }
}
