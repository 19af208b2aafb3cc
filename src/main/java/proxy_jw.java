/*
 * Applet whose prepareProxy finds the proxy for a URL and returns it as "HTTP:host:port",
 * "SOCKS:host:port" or "DIRECT", choosing a method by the running Java version. On 1.3 and 1.4 it
 * reads the proxy system properties. When those give nothing, it queries the browser plugin's
 * proxy classes through reflection. Above 1.4 it calls proxy5.main reflectively. Reflection
 * failures are swallowed, leaving the result as far as it got. The two static Class fields are
 * filled lazily and reused by later calls. init only starts startmyapplet, empty here, on a new
 * thread.
 */
import java.applet.Applet;
import java.lang.reflect.Method;
import java.net.URL;

public class proxy_jw extends Applet {
    
    /**
     * Cached Class for java.net.URL, set the first time a plugin lookup needs it.
     */
    static Class urlClass;
    /**
     * Cached Class for String[], used to find proxy5.main(String[]).
     */
    static Class stringArrayClass;
    

     /**
      * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so it can be
      * thrown from inside an expression; in prepareProxy the surrounding catch of Throwable
      * absorbs it.
      */
     static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

  public void init() {

        try {
           
             // A separate thread lets init return without waiting for startmyapplet.
             Thread output = new Thread() {

                public void run() {
                    proxy_jw.this.startmyapplet();
                }

            };
            output.start();
          } catch (Exception e) { }
       
    }

public void startmyapplet() {
    }


public static void main (String[] args) 
{
    }

    public String prepareProxy(String inurl ) {
           // Adds a scheme so new URL accepts host-only input; https URLs also start with http and
           // stay as they are.
           if ( ! inurl.startsWith("http")) {
                inurl =  "http://" +inurl;
                
           }
        String sProxyHost = null;
        Object proxyInfo = null;
        int nProxyPort = -1;
        String result = "DIRECT";
        String sJavaVer = System.getProperty("java.version");
        // the leading number, at most three characters: "1.8" of "1.8.0_292", "17" of "17" or "17-ea"
        String substringdouble = sJavaVer.replaceFirst("^([0-9.]{1,3}).*$", "$1");
            // Used only for the above-1.4 test: "1.8" gives 1.8 and "17" gives 17.0, while 1.3 and
            // 1.4 are caught by the prefix checks first.
            double JavaVerD = Double.parseDouble(substringdouble);
       
        if (sJavaVer.startsWith("1.3")) {


             String proxyHost = System.getProperty("proxyHost");
                        String proxyPort = System.getProperty("proxyPort");
                        String proxystring = null;
                    // Same order as proxy5: proxyHost/proxyPort first, then
                    // http.proxyHost/http.proxyPort. The assignments inside the conditions carry
                    // http.proxyHost into the SOCKS test, which runs only if that host is absent.
                    if ( proxyHost != null && proxyPort != null ){
                        proxystring = "HTTP:" + proxyHost + ":" + proxyPort;
                        result = proxystring;
                    } else if ( (proxyHost = System.getProperty("http.proxyHost")) != null
                            && (proxyPort = System.getProperty("http.proxyPort")) != null ){
                                proxystring = "HTTP:" + proxyHost + ":" + proxyPort;
                                result = proxystring;
                    } else if ( proxyHost == null && (proxyHost = System.getProperty("socksProxyHost")) != null
                            && (proxyPort = System.getProperty("socksProxyPort")) != null ){
                                           proxystring = "SOCKS:" + proxyHost + ":" + proxyPort;
                                          result = proxystring;
                    } else {
                                // Java 1.3 plugin proxy detection support
                            try {


                                // Reached only when no property gave a proxy; on a runtime without
                                // these plugin classes forName throws and result stays DIRECT.
                                Class PluginProxyHandler= Class.forName("sun.plugin.protocol.PluginProxyHandler");
                                Method getDefaultProxyHandler= PluginProxyHandler.getMethod("getDefaultProxyHandler");
                                Object proxyHandler= getDefaultProxyHandler.invoke(null);
                                Class ProxyHandler = Class.forName("sun.plugin.protocol.ProxyHandler");
                                Method getProxyInfo= ProxyHandler.getMethod("getProxyInfo", new Class[] { (urlClass != null) ? urlClass: (urlClass = classForName("java.net.URL"))} );
                                proxyInfo = getProxyInfo.invoke(proxyHandler,new Object[] { new URL(inurl)});
                                Class ProxyInfo= Class.forName("sun.plugin.protocol.ProxyInfo");
                                if ((Boolean) ProxyInfo.getMethod("isSocksUsed").invoke(proxyInfo)) {
                                    sProxyHost = (String)ProxyInfo.getMethod("getSocksProxy").invoke(proxyInfo);
                                    nProxyPort = ((Integer)ProxyInfo.getMethod("getSocksPort").invoke(proxyInfo)).intValue();
                                    result = "SOCKS:" + sProxyHost + ":" + nProxyPort;
                                } 
           
                                // Checked after SOCKS, so when both are in use the HTTP proxy
                                // overwrites the SOCKS result.
                                if ((Boolean) ProxyInfo.getMethod("isProxyUsed").invoke(proxyInfo)) {
                                    sProxyHost = (String)ProxyInfo.getMethod("getProxy").invoke(proxyInfo);
                                    nProxyPort = ((Integer)ProxyInfo.getMethod("getPort").invoke(proxyInfo)).intValue();
                                    result = "HTTP:" + sProxyHost + ":" + nProxyPort;
                                }
                        

                            } catch (Throwable t) {
                               // noop
                            }
                    }

        } else if (sJavaVer.startsWith("1.4")) {
           
                        String proxyHost = System.getProperty("proxyHost");
                        String proxyPort = System.getProperty("proxyPort");
                        String proxystring = null;
                    if ( proxyHost != null && proxyPort != null ){
                        proxystring = "HTTP:" + proxyHost + ":" + proxyPort;
                        result = proxystring;
                    } else if ( (proxyHost = System.getProperty("http.proxyHost")) != null
                            && (proxyPort = System.getProperty("http.proxyPort")) != null ){
                                proxystring = "HTTP:" + proxyHost + ":" + proxyPort;
                                result = proxystring;
                    } else if ( proxyHost == null && (proxyHost = System.getProperty("socksProxyHost")) != null
                            && (proxyPort = System.getProperty("socksProxyPort")) != null ){
                                           proxystring = "SOCKS:" + proxyHost + ":" + proxyPort;
                                          result = proxystring;
                    } else {

                try {


           // Java 1.4 plugin proxy detection support
                                     sProxyHost = null;
                                    nProxyPort = -1;
                                    // getProxyInfo is invoked as a static method, hence the null
                                    // target.
                                    Class PluginProxyHandler= Class.forName("sun.plugin.net.proxy.PluginProxyManager");
                                    Method getDefaultProxyHandler= PluginProxyHandler.getMethod("getProxyInfo", new Class[] { (urlClass != null) ? urlClass: (urlClass = classForName("java.net.URL"))} );
                                    proxyInfo = getDefaultProxyHandler.invoke(null,new Object[] { new URL(inurl)} );
                                    Class ProxyInfo= Class.forName("sun.plugin.net.proxy.ProxyInfo");
                               // A null info leaves DIRECT; any other info is reported as an HTTP
                               // proxy.
                               if ( proxyInfo != null ) {
                                        sProxyHost = (String)ProxyInfo.getMethod("getProxy").invoke(proxyInfo);
                                        nProxyPort = ((Integer)ProxyInfo.getMethod("getPort").invoke(proxyInfo)).intValue();
                                        result = "HTTP:" + sProxyHost + ":" + nProxyPort;
                                    }   
                       

                    } catch (Throwable t) {
		       // noop
                    }
                    }
        } else if ( JavaVerD > 1.4 ) {
             try {
                String[] testadr = {inurl};
                // proxy5.main takes the URL as its only argument and returns the proxy string; any
                // failure here keeps DIRECT.
                Class neturi = Class.forName("proxy5");
                Method metneturi = neturi.getMethod("main", new Class[] { (stringArrayClass != null) ? stringArrayClass:(stringArrayClass = classForName("[Ljava.lang.String;"))} );
                Object objneturi = (Object) metneturi.invoke(null,new Object[] { testadr} );
                result = objneturi.toString();
            } catch (Throwable t ) { }
                } else {
            // Versions below 1.3, e.g. "1.2", end here with DIRECT.
            System.out.println("Java 1.3 > for auto-proxy-conf needed!");
        }
             
        System.out.println("Proxy: "+ result ); 
        return result;
    }

}
