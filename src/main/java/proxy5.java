/*
 * Works out a proxy for one destination and returns it as "TYPE:host:port" or "DIRECT". It first
 * takes a value from system properties. It then asks the default ProxySelector about the URI given
 * as the first argument, and the first proxy with a socket address replaces the property value.
 * Any failure, such as a malformed URI, keeps the property value.
 */
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

/* Java 5.0 compatible main Proxy class 
  for Java version 1.5

  called via java reflect import in prepareProxy() in class proxy_jw
*/

public class proxy5 {

public static String main(String[] args) throws Exception 

{
   String proxystring = "DIRECT";
   String proxyHost = System.getProperty("proxyHost");
   String proxyPort = System.getProperty("proxyPort");
   if ( proxyHost != null && proxyPort != null ){
        proxystring = "HTTP:" + proxyHost + ":" + proxyPort;
   } else {
     proxyHost = System.getProperty("http.proxyHost");
     proxyPort = System.getProperty("http.proxyPort");
     if ( proxyHost != null && proxyPort != null ){
         proxystring = "HTTP:" + proxyHost + ":" + proxyPort;
     } else if ( proxyHost == null ) {
          proxyHost = System.getProperty("socksProxyHost");
          proxyPort = System.getProperty("socksProxyPort");
          if ( proxyHost != null && proxyPort != null ){
                proxystring = "SOCKS:" + proxyHost + ":" + proxyPort;
          }
      } 
    }
  
    URI destURI = null;
    try {
      if ( args.length > 0 ) {
         destURI = new URI( args[0] );
        System.out.println ( "PROXY_5 FOR: " + args[0]);
      } else {
         // Without an argument a fixed destination is queried.
         destURI = new URI( "https://203.0.113.1" );
      }
      ProxySelector selector = ProxySelector.getDefault();
 
      List list = selector.select(destURI);
      Iterator proxies = list.listIterator();
      while (proxies.hasNext()) {
        Proxy proxy = (Proxy)proxies.next();
      
                SocketAddress address = proxy.address();

                // A DIRECT entry from the selector has no address and is skipped.
                if(address == null ) {
                        System.out.println("No proxy or mac-linux system?");
      		   continue;
                }

                String host = proxy.toString();

                if(address instanceof InetSocketAddress) {
                    InetSocketAddress ina = (InetSocketAddress)address;
                     host = ina.getHostName();
                    int port = ina.getPort();

                    
                     // type() prints as HTTP, SOCKS or DIRECT, giving e.g. "HTTP:proxyhost:8080";
                     // the first usable proxy wins.
                     proxystring = proxy.type() + ":" + host + ":" + port;
                     return proxystring;
                     
                }

      }
    } catch (Exception e) {
    }
    return proxystring;
  }


}
