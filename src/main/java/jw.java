import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends a check request to a server over a plain socket.
 *
 */
public class jw {


    /**
     * Sends a check to the server given as host and port.
     *
     * @param args host, port and an optional sub server
     */
    public static void s(String[] args) {
        if (args != null) {
        String s = "";
        if (args.length > 2 && (args[2].startsWith("~~", 1))) {
            s = args[2];
        }
        send(args[0], args[1], "1", s);
    }
    }

    /**
     * Sends the check and waits for a one byte reply, up to five attempts.
     *
     * @param server host name of the server
     * @param p port of the server
     * @param param value sent and expected back
     * @param subserver suffix appended to the server name
     */
    public synchronized static void send(String server, String p, String param, String subserver) {
        int attempts = 0;
        boolean retry = true;
        String err = "";
        while (true) {
            attempts++;
            Socket sk = null;
            try {
                if (server.length() < 1 || (p.length() < 1)) {
                    return;
                }
                int port = Integer.parseInt(p);
                sk = new Socket(server, port);
                sk.setTcpNoDelay(true);
                sk.setSoTimeout(5000);
                OutputStream sk_out = sk.getOutputStream();
                String towrite = "jws" + "JWS" + param + ":" + server + subserver;
                byte[] tw = null;
                try {
                    tw = towrite.getBytes("UTF-8");
                } catch (Exception utfe) {
                    tw = towrite.getBytes();
                }
                sk_out.write(tw);
                sk_out.flush();
                InputStream sk_in = sk.getInputStream();
                byte[] buf = new byte[1];
                int count = sk_in.read(buf);
                if (count > 0) {
                    String reply = new String(buf);
                    if (reply.startsWith(param)) {
                        retry = false;
                        System.out.println("Check was ok");
                    } else {
                        System.out.println("Check failed: " + reply);
                    }
                }
            } catch (Exception ex) {
                err = "ErrSK: " + ex.getMessage();
            }
            if (sk != null) {
                try {
                    sk.close();
                } catch (Exception e) { }
            }
            if (attempts >= 5 || !retry) {
                return;
            }
            System.out.println(err);
        }
    }
}
