/* Stand-in for the browser's page bridge (netscape.javascript.JSObject):
   the applet's window is a Nashorn engine running the page script page.js,
   with the page values username, server and rdppass taken from the page's
   properties. Only what runnative calls: getWindow and eval. */
package netscape.javascript;

import java.applet.Applet;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class JSObject {

   static Map windows = new HashMap();
   ScriptEngine engine;

   public static synchronized JSObject getWindow(Applet applet) throws Exception {
      JSObject window = (JSObject) windows.get(applet);
      if (window == null) {
         window = new JSObject();
         window.engine = new ScriptEngineManager().getEngineByName("nashorn");
         String[] values = new String[] {
            "username",
            "server",
            "rdppass"
         };
         for (int i = 0; i < values.length; i++) {
            window.engine.put(values[i], applet.getParameter(values[i]));
         }
         window.engine.eval(new InputStreamReader(JSObject.class.getResourceAsStream("/page.js"), "UTF-8"));
         windows.put(applet, window);
      }
      return window;
   }

   public synchronized Object eval(String script) throws Exception {
      return engine.eval(script);
   }
}
