/* Stand-in for the TS web server, on one loopback port: serves a folder over
   HTTP/1.0 (Content-Length, 404 for what is missing), answers the
   credential request .../img/silk.bin?<base64> from the folder's users.txt
   and answers the same-port check "jwsJWS<d>:..." with the digit <d>.
   Usage: webserver <port> <folder> */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class webserver extends Thread {

   ServerSocket server;
   File folder;

   webserver(int port, File folder) throws IOException {
      server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
      this.folder = folder;
      setDaemon(true);
   }

   public static void main(String[] args) throws Exception {
      new webserver(Integer.parseInt(args[0]), new File(args[1])).run();
   }

   public void run() {
      while (true) {
         try {
            final Socket s = server.accept();
            new Thread() {
               public void run() {
                  answer(s);
               }
            }.start();
         } catch (IOException e) {
            return;
         }
      }
   }

   void answer(Socket s) {
      try {
         InputStream in = s.getInputStream();
         OutputStream out = s.getOutputStream();
         StringBuffer request = new StringBuffer();
         int c;
         while ((c = in.read()) > -1) {
            request.append((char) c);
            if (request.length() == 7 && request.toString().startsWith("jwsJWS")) {
               out.write(c);
               break;
            }
            if (request.toString().endsWith("\r\n\r\n")) {
               String path = request.substring(request.indexOf(" ") + 1, request.indexOf(" HTTP/"));
               String query = "";
               int q = path.indexOf("?");
               if (q > -1) {
                  query = path.substring(q + 1);
                  path = path.substring(0, q);
               }
               File file = new File(folder, URLDecoder.decode(path, "UTF-8"));
               byte[] body = null;
               if (path.endsWith("/img/silk.bin")) {
                  body = silk(query).getBytes("UTF-8");
               } else if (file.isFile()) {
                  body = Files.readAllBytes(file.toPath());
               }
               String status = body == null ? "404 Not Found" : "200 OK";
               if (body == null) body = new byte[0];
               out.write(("HTTP/1.0 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
               out.write(body);
               break;
            }
         }
         out.flush();
         s.close();
      } catch (IOException e) {}
   }

   /* The request holds "name=value;" pairs; a known username gets its RDP
      user and password, XOR-ed with the request's timing + "000" */
   String silk(String query) throws IOException {
      Map values = new HashMap();
      String[] pairs = new String(Base64.getDecoder().decode(query), "UTF-8").split(";");
      for (int i = 0; i < pairs.length; i++) {
         int e = pairs[i].indexOf("=");
         if (e > -1) values.put(pairs[i].substring(0, e), pairs[i].substring(e + 1));
      }
      BufferedReader users = new BufferedReader(new FileReader(new File(folder, "users.txt")));
      String line;
      String[] user = null;
      while ((line = users.readLine()) != null) {
         String[] u = line.trim().split("\\s+");
         if (u.length == 3 && u[0].equals(values.get("username"))) user = u;
      }
      users.close();
      if (user == null || values.get("timing") == null) return "PILC_SILKFAILED";
      String key = values.get("timing") + "000";
      byte[] text = ("username=" + user[1] + ";pass=" + user[2] + ";" + key).getBytes("UTF-8");
      byte[] k = key.getBytes("UTF-8");
      for (int i = 0; i < text.length; i++) {
         text[i] = (byte) (text[i] ^ k[i % k.length]);
      }
      return "PILC_SILK" + Base64.getEncoder().encodeToString(text);
   }
}
