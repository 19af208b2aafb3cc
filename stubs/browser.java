/* Stand-in for the browser's Java plug-in, the applet's host: it opens the
   page at the codebase given on its command line, reads the page's applet
   parameters (and the page values that page.js gets) from a properties
   file, creates runnative, calls init() and start() as a browser does, and
   ends once runnative's getoutputready() is true.
   Usage: browser <codebase URL> <properties file> */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class browser implements AppletStub, AppletContext {

   URL codebase;
   Properties page;

   browser(URL codebase, Properties page) {
      this.codebase = codebase;
      this.page = page;
   }

   public static void main(String[] args) throws Exception {
      Properties page = new Properties();
      page.load(new FileInputStream(args[1]));
      runnative applet = start(new URL(args[0]), page);
      while (!applet.getoutputready()) {
         Thread.sleep(500);
      }
      System.exit(0);
   }

   static runnative start(URL codebase, Properties page) {
      runnative applet = new runnative();
      applet.setStub(new browser(codebase, page));
      applet.init();
      applet.start();
      return applet;
   }

   public boolean isActive() {
      return true;
   }

   public URL getDocumentBase() {
      return codebase;
   }

   public URL getCodeBase() {
      return codebase;
   }

   public String getParameter(String name) {
      return page.getProperty(name);
   }

   public AppletContext getAppletContext() {
      return this;
   }

   public void appletResize(int width, int height) {}

   public AudioClip getAudioClip(URL url) {
      return null;
   }

   public Image getImage(URL url) {
      return null;
   }

   public Applet getApplet(String name) {
      return null;
   }

   public Enumeration getApplets() {
      return new Vector().elements();
   }

   public void showDocument(URL url) {
      System.out.println("page: showDocument " + url);
   }

   public void showDocument(URL url, String target) {
      showDocument(url);
   }

   public void showStatus(String status) {}

   public void setStream(String key, InputStream stream) {}

   public InputStream getStream(String key) {
      return null;
   }

   public Iterator getStreamKeys() {
      return new Vector().iterator();
   }
}
