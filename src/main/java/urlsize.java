/*
 * Returns the Content-Length of an HTTP URL given as the first argument. It returns -1 when the
 * length is unknown or larger than an int holds, or when any step fails. A read or connect timeout
 * triggers one retry.
 */
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class urlsize {

public static int main (String[] args) {
        return main(args, 0);
}

public static int main (String[] args, int maxm) 
{

    // maxm counts attempts: the first call makes it 1 and retries with 1, which becomes 2 and
    // stops, so there are at most two tries.
    maxm++;
    int size = -1;
    if ( args.length > 0 && args[0].length() > 0 ) {
           URL url = null;
           HttpURLConnection  urlconnection = null;
          try {
                url = new URL(args[0]);
                 urlconnection = (HttpURLConnection)url.openConnection();
                urlconnection.setUseCaches(false);
                urlconnection.setDefaultUseCaches(false);
        } catch(Exception  ex ) {
               size = -1;
          }
          try {
                urlconnection.setReadTimeout(5000);
                urlconnection.setConnectTimeout(4000);
                urlconnection.connect();
		size = urlconnection.getContentLength();
                if ( size < 0 ) {
                        size = -1;  //2G
		} 
                // getInputStream throws for an HTTP error status such as 404, so size falls back
                // to -1 even when a length was sent.
                InputStream in = urlconnection.getInputStream();
                in.close();

         } catch(SocketTimeoutException e) {
                if ( maxm < 2 ) {
                        System.out.println("Retry" + args[0] );
                        return main(args, maxm);
                } else {
                     size = -1;
                }
         } catch(Exception  ex ) {
               size = -1;
          }
    }
	
  System.out.println("Java 5 size: " + size);
  return size;
   }
}
