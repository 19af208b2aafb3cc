/*
 * Runs as a browser applet that prepares and starts a remote desktop client for the local
 * operating system, with optional web printing and an SSH tunnel. startmyapplet drives the main
 * path: it loads the run string from applet parameters into myRunString through RS, works out web
 * host, ports and protocol with setProtocolandPort and its fallbacks, picks free local tunnel
 * ports, then rewrites the run string for the OS and starts the client. A daemon thread from
 * startParallelDownloads fetches support files while startWebPrint writes job and handshake files
 * under pdfprintpath and starts a separate printjob Java process. waitForReadyState waits for the
 * tunnel, downloads the client files and must return before any client is spawned. Nearly all
 * state lives in shared instance fields, so the order of calls inside startmyapplet matters, and
 * progress reaches the page through setpercent and invokeJS.
 */
import java.applet.Applet;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import gnu.getopt.Getopt;

/**
 * Applet whose fields hold the whole launch state; they are reset near the start of startmyapplet
 * and then filled step by step, so most methods read values that an earlier step must already have
 * set.
 */
public class runnative extends Applet {

   /**
    * Turned on by the sameasweb parameter or by a codebase path starting with /~~. When SSL is off
    * it makes replaceForSameNonSSLPort put the web port in place of the RDP port.
    */
   boolean sameasweb = false;
   /**
    * Codebase path prefix of the form /~~name, cut before the next slash; for example a codebase
    * path /~~abc/app/ gives /~~abc. Used by ThiFor and fixJavaTai and copied into sendcheck.
    */
   String subser = "";
   /**
    * Host taken from the tunneled parameter and used as the tunnel target in jw_ssh.job;
    * startmyapplet clears it for /~~ paths and for a localhost real server.
    */
   String prefTunnel = "";
   /**
    * User and password pair filled by readSIL from the server reply and handed to f.fixPW when the
    * run strings are built.
    */
   String fixPW[] = null;
   /**
    * Web host as it was before setProtocolandPort swapped in a localhost real server;
    * replaceForSameNonSSLPort searches for it when frep is set.
    */
   String webrec = "";
   /**
    * Set by setProtocolandPort when the real server is localhost or 127.*, so later steps replace
    * webrec with webhost in the run string.
    */
   boolean frep = false;
   /**
    * Host part of the applet codebase with any :port removed, filled in startmyapplet.
    */
   String realserver = "";
   /**
    * Tunnel target host and part of the port-cache key in getAvailPorts; becomes the original web
    * host when fb is set.
    */
   String local = "localhost";
   /**
    * JSObject.getWindow and JSObject.eval methods found by reflection in setupNetscapeJS; both
    * stay null if the class is missing, so every later call throws and falls into the retry path.
    */
   Method getwme, evalme;
   Class cme;
   /**
    * Chooses between the JSObject bridge and javascript: URLs for page calls; the testbridge check
    * in invokeJSnetscape clears it when the page does not answer with ok.
    */
   boolean usenetscapemethod = true;
   /**
    * Static, so once startClientDownload has run in this JVM, later instances skip the size checks
    * and downloads.
    */
   public static boolean downloadedalready = false;
   String HomeDir;
   String USERPROFILE = System.getProperty("user.home");
   String S = System.getProperty("file.separator");
   boolean runAsMain = false;
   String myRunString = "";
   String myRunStringRdesk = "";
   String myCommand = "";
   String myPath = "";
   String myExec = "";
   String myExecc = "java";
   String myJava = System.getProperty("java.home");
   String sizeoffile;
   String pathfrom = "java/";
   String cmdexe = "no";
   String parammode = "string";
   boolean checked = false;
   /**
    * Not read by the methods shown here.
    */
   int timingchk = 600;
   boolean checkvers = false;
   String uniquehash = "";
   int clientused = 0;
   String pdfprintpath = USERPROFILE + S + "TsWebPrint";
   String codebased = "";
   boolean logerrors = false;
   String webport = "80";
   String webhost = "localhost";
   String webprotocol = "http";
   boolean oldlock = false;
   boolean getpopupexistfile = false;
   boolean imac = false;
   /**
    * DIRECT means no proxy; OnProxy tests this value, and startmyapplet may replace it with the
    * result of proxy_jw.prepareProxy or with the proxy parameter.
    */
   String ProxyAdress = "DIRECT";
   String ProxyLogin = "*???????";
   String ProxyPass = "*???????";
   boolean usessl = false;
   String sslserver = "";
   String sshport = "80";
   /**
    * getAvailPorts compares sshuser with this initial literal to tell whether setsshuserpass or a
    * parameter changed it.
    */
   String sshuser = "*???????";
   String sshpass = "*???????";
   String rdpport = "3389";
   String webport_local = "80";
   String webprotocol_local = "http";
   String ssh_http = "";
   String ssh_rdp = "";
   boolean useprint = true;
   boolean outputready = false;
   boolean downloading = false;
   String webhost_real = "";
   String codebased_path = "";
   /**
    * Run number kept as text; crm raises it through number.bin on each launch, and it prefixes
    * each entry in the job files so the entries can be told apart.
    */
   String runnum = "1";
   /**
    * Parsed in init from the java.version property; the checks against 1.3, 1.4 and 1.5 choose
    * reflective helpers and extra jars.
    */
   double JAVAVERSION = 1.2;
   boolean errorssh = false;
   String myCommandnew = "";
   String myCommandnewlin = "";
   Thread forwaitdownload = null;
   boolean printing_errors = false;
   String javainsidebrowser = "";
   boolean javainsidebrowseryes = false;
   /**
    * Static flag set when tswebplus.jar was freshly downloaded; the Linux and Mac paths then
    * unpack their client archives again even when the client files exist.
    */
   static boolean renew = false;
   String domain = "";
   String hostname = "localhost";
   String password = "";
   String port = "3389";
   String windowTitle = "";
   String username = "";
   String keymap = "en-uk";
   String bpp = "16";
   String x = null, y = null;
   /**
    * Template for the remote start path; %sep% marks where separators go, and each launch path
    * appends +unique:hash%sep%+apppath+runnum+app to it.
    */
   String defshell = "%systemdrive%\\wsession\\runwsession.exe%sep%";
   /**
    * When the useold parameter is no this becomes false and no start path built from defshell is
    * added to any run string.
    */
   boolean oldrun = true;
   String apptostart = "";
   String rootdir = "";
   boolean seamless = false;
   boolean seamlessm = false;
   /**
    * Name cut from a /~-name path prefix by fixBaseMain; once set, SSL is forced, local becomes
    * the original web host and fixTai leaves paths alone.
    */
   String fb = "";
   boolean downloadedallfiles = false;
   String percentage = "0";
   String mainfolder = "";
   String lasterror = "";
   /**
    * Retry counter shared by all JSObject calls; success resets it, and every failure raises it so
    * at most four attempts are made in total before giving up.
    */
   public int maxjstries = 0;
   /**
    * Log text built by addmessage; getmessage returns it and clears it through setmsg, both under
    * the instance lock.
    */
   String allmessages = "";
   /**
    * Either null or three items: RDP host, port and subser, filled by replaceForSameNonSSLPort and
    * handed to jw.s just before a client starts.
    */
   public String sendcheck[] = null;
   /**
    * Latest process started by execCmd with proc true, execCMDoutLin or executeme; destroyProc
    * acts on it.
    */
   public Process process = null;
   /**
    * Copies a file in 1 KB chunks; the exceptions are caught and ignored, so the method returns
    * normally whether or not the copy finished.
    */
   private void FileCopy(String srFile, String dtFile) {
      try {
         File f1 = new File(srFile);
         File f2 = new File(dtFile);
         InputStream in = new FileInputStream(f1);
         OutputStream out = new FileOutputStream(f2);
         byte[] buf = new byte[1024];
         int len;
         while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
         }
         in.close();
         out.close();
      } catch (FileNotFoundException ex) {} catch (IOException e) {}
   }

   /**
    * Handles the usessl=on_proxy case: SSL is kept only when a proxy was found, except for /~-
    * paths, which always keep SSL.
    */
   public void OnProxy() {
      if (usessl && ProxyAdress.equalsIgnoreCase("DIRECT") && getMyParam("usessl").equalsIgnoreCase("on_proxy")) {
         if (!codebased_path.startsWith("/~-")) {
            usessl = false;
            // setProtocolandPort applies the webport, webhost and webprotocol parameters only
            // while usessl is false, so it is run again here after SSL has just been turned off.
            if (getMyParam("webport").length() > 0 || getMyParam("webhost").length() > 0 || getMyParam("webprotocol").length() > 0) setProtocolandPort();
         }
      }
   }
   /**
    * Latest reader thread started by the exec helpers; each new call replaces it.
    */
   Thread output = null;

   /**
    * Single access point for myRunString under the instance lock: null reads it, any other value
    * stores it and is returned, so RS(replaceString(RS(null), a, b)) reads, edits and stores in
    * one line.
    */
   public String RS(String s) {
      synchronized (this) {
         if (s != null) {
            myRunString = s;
            return s;
         } else {
            return myRunString;
         }
      }
   }

   /**
    * Same getter and setter pattern as RS, but for myRunStringRdesk, the run string used by the
    * seamless Mac command.
    */
   public String RSR(String s) {
      synchronized (this) {
         if (s != null) {
            myRunStringRdesk = s;
            return s;
         } else {
            return myRunStringRdesk;
         }
      }
   }

   /**
    * Builds the Mac launch: reads host, user and display options from args, writes a Default.rdp
    * property list, installs the client when needed, rewrites RSR for the seamless command, and
    * starts either the app with the file or the seamless binary.
    */
   public void RunMacRemoteDesktopConnection(String[] args, String myexecute) {
      errToFile("runnative: RunMacRemoteDesktopConnection");
      windowTitle = "Remote Desktop Connection";
      // Option spec for Getopt: a letter followed by a colon takes an argument, and getopt returns
      // each letter's character code, so every case value below is the code of a letter in this
      // spec.
      Getopt g = new Getopt("macRDP", args, "bc:d:f::g:k:l:n:p:s:t:T:u:m:o:x:y:");
      int c;
      while ((c = g.getopt()) != -1) {
         switch (c) {
            case 112:
               password = g.getOptarg();
               break;
            case 117:
               // repspace turns %sep: markers back into spaces, because a plain space would have
               // split the user name into separate args.
               username = repspace(g.getOptarg());
               break;
            case 100:
               domain = g.getOptarg();
               break;
            case 109:
               keymap = g.getOptarg();
               break;
            case 111:
               bpp = g.getOptarg();
               break;
            case 120:
               x = g.getOptarg();
               break;
            case 121:
               y = g.getOptarg();
               break;
            case 84:
               // Underscores in the -T title stand for spaces.
               windowTitle = g.getOptarg().replace('_', ' ');
               break;
            case 110:
               hostname = g.getOptarg();
               break;
            case 116:
               port = g.getOptarg();
               break;
         }
      }
      // One folder per host and port, so launches to different servers do not overwrite each
      // other's Default.rdp.
      String rdproot = "/var/tmp/RDP-" + hostname + "-" + port;
      try {
         new File(rdproot).mkdirs();
      } catch (Exception e) {}
      // If the writer cannot be opened Z stays null, the first write in the next try throws and is
      // caught, and the launch goes on with whatever file is already there.
      FileWriter Z = null;
      try {
         Z = new FileWriter(rdproot + "/Default.rdp");
      } catch (Exception e) {}
      try {

         Z.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         Z.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
         Z.write("<plist version=\"1.0\">");
         Z.write("<dict>");
         Z.write("<key>AddToKeychain</key>");
         Z.write("<true/>");
         Z.write("<key>ApplicationPath</key>");
         // With oldrun the app path is defshell plus +unique:hash%sep%+apppath+runnum+app, with
         // spaces in the app turned into %sep%; for example hash H, runnum 3 and app "calc x" end
         // in +unique:H%sep%+apppath+3+calc%sep%x.
         if (oldrun) Z.write("<string>" + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + replaceString(apptostart, " ", "%sep%") + "</string>");
         else Z.write("<string></string>");
         Z.write("<key>AudioRedirectionMode</key>");
         Z.write("<integer>0</integer>");
         Z.write("<key>AuthenticateLevel</key>");
         Z.write("<integer>0</integer>");
         Z.write("<key>AutoReconnect</key>");
         Z.write("<true/>");
         Z.write("<key>BitmapCaching</key>");
         Z.write("<true/>");
         Z.write("<key>ColorDepth</key>");
         Z.write("<integer>" + bpp + "</integer>");
         Z.write("<key>ConnectionString</key>");
         Z.write("<string>" + hostname + ":" + port + "</string>");
         Z.write("<key>DesktopSize</key>");
         // Setting either -x or -y writes a fixed width and height dictionary; with neither,
         // DesktopSize is the full-screen string.
         if (x != null || y != null) {
            Z.write("<dict>");
            Z.write("<key>DesktopHeight</key>");
            Z.write("<integer>" + y + "</integer>");
            Z.write("<key>DesktopWidth</key>");
            Z.write("<integer>" + x + "</integer>");
            Z.write("</dict>");
         } else {
            Z.write("<string>DesktopFullScreen</string>");
         }
         Z.write("<key>Display</key>");
         Z.write("<integer>0</integer>");
         Z.write("<key>Domain</key>");
         Z.write("<string>" + domain + "</string>");
         Z.write("<key>DontWarnOnChange</key>");
         Z.write("<true/>");
         Z.write("<key>DontWarnOnDriveMount</key>");
         Z.write("<true/>");
         Z.write("<key>DontWarnOnQuit</key>");
         Z.write("<true/>");
         Z.write("<key>DriveRedirectionMode</key>");
         Z.write("<integer>1</integer>");
         Z.write("<key>FontSmoothing</key>");
         Z.write("<true/>");
         Z.write("<key>FullWindowDrag</key>");
         Z.write("<true/>");
         Z.write("<key>HideMacDock</key>");
         Z.write("<true/>");
         Z.write("<key>MenuAnimations</key>");
         Z.write("<true/>");
         Z.write("<key>PrinterRedirection</key>");
         Z.write("<true/>");
         Z.write("<key>RedirectPrinter</key>");
         Z.write("<string></string>");
         Z.write("<key>RemoteApplication</key>");
         Z.write("<true/>");
         Z.write("<key>Themes</key>");
         Z.write("<true/>");
         Z.write("<key>UserName</key>");
         Z.write("<string>" + username + "</string>");
         Z.write("<key>Password</key>");
         Z.write("<string>" + password + "</string>");
         Z.write("<key>Wallpaper</key>");
         Z.write("<false/>");
         Z.write("<key>WorkingDirectory</key>");
         Z.write("<string></string>");
         Z.write("</dict>");
         Z.write("</plist>");
         Z.close();
      } catch (Exception e) {}
      int macnum;
      boolean x11 = false;
      // isMacOSX4 gives 4 or 5 for the older releases, which look for X11.app under Utilities, and
      // 8 for later ones, which look for XQuartz.app; anything else, including 0, leaves x11
      // false.
      if ((macnum = (isMacOSX4())) > 3 && macnum < 8 && new File("/Applications/Utilities/X11.app").exists()) x11 = true;
      else if (macnum > 7 && new File("/Applications/Utilities/XQuartz.app").exists()) x11 = true;
      // With neither app present, seamless mode is turned off and the plist launch is used.
      if (x11 == false) {
         if (seamlessm == true) seamlessm = false;
      }
      String fcache = "/usr/X11R6/bin/fc-cache";
      try {
         // Printing or SSL need the job and tunnel files that startWebPrint writes before
         // waitForReadyState starts polling.
         if (useprint || usessl) {
            startWebPrint(true);
         }
         // Blocks until the tunnel answers or reports an error and the client files are
         // downloaded; its result decides further down whether anything is started.
         boolean ready = waitForReadyState();
         setpercent("90");
         /*
          *
          * Now it runs Microsoft Remote Desktop Connection
          *
          */
         String[] cmdenc;
         String filetoexec = "/Applications/Remote Desktop Connection.app/Contents/MacOS/" + myExec;
         File ftest = new File(filetoexec);
         // Installs when the client binary or the rdesktop folder is missing, or when renew shows
         // the helper jar was just replaced.
         if (ftest.exists() == false || new File("/Applications/rdesktop").exists() == false || renew == true) {
            setpercent("99");
            // Unzips rdp_mac.zip inside the user's client folder, then runs the extracted
            // rdp_mac.sf4 with -y -o/Applications/ so that its output lands under /Applications.
            String[] cmdent = {
               "/bin/sh",
               "-c",
               "unzip -o -d " + USERPROFILE + S + myPath + " " + USERPROFILE + S + myPath + "rdp_mac.zip"
            };
            // execCMDout reads the child's output until it ends, so each step finishes before the
            // next one starts even though waitfor is false.
            execCMDout(cmdent, false, true);
            cmdenc = new String[] {
               "/bin/sh",
               "-c",
               USERPROFILE + S + myPath + "rdp_mac.sf4 -y -o/Applications/"
            };
            execCMDout(cmdenc, false, true);
            // fc-cache runs only when an X server app was found above.
            if (new File(fcache).exists() && x11 == true) {
               String[] cmdend = {
                  "/bin/sh",
                  "-c",
                  fcache
               };
               execCMDout(cmdend, false, true);
            }
            // One-second pause before checking that the install produced /Applications/rdesktop.
            try {
               Thread.sleep(1000);
            } catch (Exception e) {}
            // exErr shows a dialog and, since imac is set on this path, ends the JVM.
            if (!new File("/Applications/rdesktop").exists()) {
               exErr();
            }
         }
         if (seamlessm == true && new File("/Applications/rdesktop").exists() == false) seamlessm = false;
         // Seeds the seamless run string from the runstring parameter passed through f.fixPW with
         // mode 2; the getopt parsing above used args instead.
         RSR(f.fixPW(fixPW, getMyParam("runstring"), 2));
         // The run string uses -m for the keymap and -o for color depth, as in the getopt spec
         // above; replaceString changes every -m to -k and every -o to -a for the seamless
         // command.
         RSR(replaceString(RSR(null), "-m", "-k"));
         RSR(replaceString(RSR(null), "-o", "-a"));
         /* This adds default to enable sound */
         RSR(" -z -r sound:local " + RSR(null));
         /* Add printer support if needed */
         if (useprint) {
            // Prepends the print marker -n . followed by the getUnique value; the leading space
            // keeps it apart from text added in front later.
            RSR(" -n ." + getUnique() + RSR(null));
         }
         /* Include the xaction if wished */
         String torunapp = "";
         // Seamless with no app: the -n . marker becomes -n *, full-screen -f is dropped, and a -n
         // *uniquehash pair is added when no marker was there to convert.
         if (seamlessm == true && apptostart.length() < 1) {
            RSR(replaceString(RSR(null), "-n .", "-n *"));
            RSR(replaceString(RSR(null), " -f ", " "));
            if (myRunStringRdesk.indexOf("-n *") < 0) {
               RSR(" -n *" + uniquehash + " " + RSR(null));
            }
            if (oldrun) {
               torunapp = " -A -s \"" + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + "\"";
            }
         } else if (seamlessm == true && apptostart.length() > 1) {
            RSR(replaceString(RSR(null), "-n .", "-n :"));
            RSR(replaceString(RSR(null), " -f ", " "));
            if (myRunStringRdesk.indexOf("-n :") < 0) {
               RSR(" -n :" + uniquehash + " " + RSR(null));
            }
            if (oldrun) {
               torunapp = " -A -s \"" + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + replaceString(apptostart, " ", "%sep%") + "\"";
            }
         }
         if (!usessl && getMyParam("sameasweb").equalsIgnoreCase("yes")) {
            int servint = myRunStringRdesk.lastIndexOf(" ");
            String temp_string = "";
            if (servint > -1) {
               temp_string = myRunStringRdesk.substring(servint);
               servint = temp_string.indexOf(":");
               if (servint > -1) {
                  String portm = temp_string.substring(servint + 1);
                  String hostm = temp_string.substring(0, servint);
                  RSR(replaceStringLast(RSR(null), hostm + ":" + portm, " " + hostname + ":" + port));
               }
            }
         }
         // The start path goes in front, and repspace turns every %sep: into a space across the
         // whole string.
         RSR(torunapp + repspace(RSR(null)));
         Process p = null;
         String macos4 = "";
         // On 10.4 the binary name gets the suffix 104; other versions run the plain rdesktop
         // file.
         if (isMacOSX4() == 4) macos4 = "104";
         // The plist path opens the client app with Default.rdp and discards its output.
         String[] rdpcmd = {
            "/bin/sh",
            "-c",
            "open -a '" + myexecute + myExec + "' " + rdproot + "/Default.rdp >/dev/null 2>/dev/null"
         };
         String[] seamcmd = {
            "/bin/sh",
            "-c",
            "/Applications/rdesktop/bin/rdesktop" + macos4 + RSR(null)
         };
         // A false result from waitForReadyState means the tunnel reported an error, and then no
         // client is started.
         if (ready) {
            jw.s(sendcheck);
            if (!seamlessm) p = Runtime.getRuntime().exec(rdpcmd);
            else p = Runtime.getRuntime().exec(seamcmd);
         }
         errToFile("runnative: RDP Client Launched from " + rdproot);
      } catch (IOException e) {}
   }

   /**
    * Gives the /~~ sub-path used in print URLs only on the direct, non-tunnel path with no /~-
    * name; otherwise an empty string.
    */
   public String ThiFor() {
      if (usessl || fb.length() > 0) return "";
      return subser;
   }

   /**
    * Adds one line to the message log.
    */
   void addmessage(String value) {
      setmsg(value + "\n", false);
   }

   public synchronized boolean checkPort(int Port) {
      boolean connected = false;
      Socket socket = null;
      try {
         socket = new Socket("127.0.0.1", Port);
         connected = true;
      } catch (UnknownHostException e2) {
         connected = false;
      } catch (IOException e3) {
         connected = false;
      }
      if (connected)
         try {
            socket.close();
         } catch (IOException e) {}
      return !connected;
   }

   /**
    * Returns true when a TCP connection to the URL's host and port succeeds, the opposite sense of
    * checkPort.
    */
   public synchronized boolean checkPorturl(String url) {
      int webi = 0;
      int webi2 = 1;
      String Protocol = "http";
      String Host = "localhost";
      int Port = 80;
      // Without :// or without a slash after the host, the check uses localhost port 80; https
      // switches the default to 443 and an explicit :port wins over both.
      webi = url.indexOf("://");
      if (webi > -1) {
         Protocol = url.substring(0, webi);
         webi2 = url.indexOf("/", webi + 3);
         if (webi2 > -1) {
            Host = url.substring(webi + 3, webi2);
            if (Protocol.equalsIgnoreCase("https")) Port = 443;
            webi = Host.indexOf(":");
            if (webi > -1) {
               // A port that is not a number makes parseInt throw NumberFormatException, which is
               // not caught here.
               Port = Integer.parseInt(Host.substring(webi + 1));
               Host = Host.substring(0, webi);
            }
         }
      }
      boolean connected = false;
      Socket socket = null;
      try {
         socket = new Socket(Host, Port);
         connected = true;
      } catch (UnknownHostException e2) {
         connected = false;
      } catch (IOException e3) {
         connected = false;
      }
      if (connected)
         try {
            socket.close();
         } catch (IOException e) {}
      return connected;
   }

   /**
    * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError; used
    * with the cached field below to get the String[] class for reflective main lookups.
    */
   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException forName) {
         throw new NoClassDefFoundError(forName.getMessage());
      }
   }
   /**
    * Cached String[] class, filled on first use by the reflective calls to main.
    */
   static Class array$Ljava$lang$String;

   /**
    * Returns a new array with first's items, then second's; both arrays must be non-null.
    */
   public String[] concatarr(String first[], String second[]) {
      String[] arrBoth = new String[first.length + second.length];
      for (int i = 0; i < first.length; i++) {
         arrBoth[i] = first[i];
      }
      for (int j = first.length; j < arrBoth.length; j++) {
         arrBoth[j] = second[j - first.length];
      }
      return arrBoth;
   }

   public boolean createFile(String F, String t, boolean M) {
      return createFileO(F, t, M, 0);
   }

   /**
    * Writes toWrite as the whole file content; beg counts attempts, so a failing first attempt at
    * beg 1 retries once at beg 2 and then returns false.
    */
   public boolean createFileO(String File1, String toWrite, boolean force, int beg) {
      beg++;
      File f;
      f = new File(File1);
      FileOutputStream fop = null;
      // When force is false and the file exists nothing is written and true is returned.
      if (force || !f.exists()) try {
         f.createNewFile();
         fop = new FileOutputStream(f);
         if (f.exists()) {
            fop.write(toWrite.getBytes());
            fop.flush();
            fop.close();
            return true;
         } else {
            fop.close();
            if (beg < 2) return createFileO(File1, toWrite, force, beg);
            return false;
         }
      } catch (IOException e) {
         try {
            if (fop != null) fop.close();
         } catch (Exception e1) {}
         if (beg < 2) return createFileO(File1, toWrite, force, beg);
         return false;
      }
      return true;
   }

   /**
    * Ensures a folder exists and stores it in the HomeDir field with a trailing separator; null or
    * blank input returns true and changes nothing.
    */
   public boolean createHomeDir(String HomeDir) {
      if (HomeDir == null || HomeDir.trim().length() == 0) return true;
      else {
         if (HomeDir != null) {
            if (HomeDir.endsWith(File.separator) == false) HomeDir += File.separator;
         }
         try {
            // mkdirs is called on the path without its trailing separator.
            File Dir = new File(HomeDir.substring(0, HomeDir.length() - 1));
            if (Dir.exists() == false) {
               try {
                  Dir.mkdirs();
               } catch (Throwable e) {
                  HomeDir = null;
                  return false;
               }
            }
         } catch (Throwable e) {
            HomeDir = null;
            return false;
         }
         this.HomeDir = HomeDir;
         return true;
      }
   }

   /**
    * Raises the run number kept in number.bin and copies it to runnum; for example a file holding
    * 7 becomes 8 and runnum becomes 8, while a missing or empty file starts again at 1.
    */
   public void crm() {
      String mynum = pdfprintpath + S + "number.bin";
      File fnew = new File(mynum);
      if (fnew.exists()) {
         String filecontent = readFileAsString(mynum, false);
         if (filecontent.length() > 0) {
            boolean crfile;
            // Content that is not a whole number makes parseInt throw NumberFormatException out of
            // crm.
            int numered = Integer.parseInt(filecontent) + 1;
            String newnum = String.valueOf(numered);
            crfile = createFile(mynum, newnum, true);
            final int maxcrfile = 3;
            int maxcrfzaehler = 0;
            // Up to three more writes one second apart, for when the file cannot be written at
            // once; runnum is set whether or not a write worked.
            while (!crfile && maxcrfzaehler < maxcrfile) {
               try {
                  Thread.sleep(1000);
               } catch (Throwable e) {}
               crfile = createFile(mynum, newnum, true);
               maxcrfzaehler++;
            }
            runnum = newnum;
         } else {
            boolean crfile;
            crfile = createFile(mynum, "1", true);
            final int maxcrfile = 3;
            int maxcrfzaehler = 0;
            while (!crfile && maxcrfzaehler < maxcrfile) {
               try {
                  Thread.sleep(1000);
               } catch (Throwable e) {}
               crfile = createFile(pdfprintpath + S + "number.bin", "1", true);
               maxcrfzaehler++;
            }
            runnum = "1";
         }
      } else {
         boolean crfile;
         crfile = createFile(pdfprintpath + S + "number.bin", "1", true);
         final int maxcrfile = 3;
         int maxcrfzaehler = 0;
         while (!crfile && maxcrfzaehler < maxcrfile) {
            try {
               Thread.sleep(1000);
            } catch (Throwable e) {}
            crfile = createFile(pdfprintpath + S + "number.bin", "1", true);
            maxcrfzaehler++;
         }
         runnum = "1";
      }

   }

   /**
    * Closes the three streams of the stored process, then destroys it; returns false when process
    * is null or any step throws.
    */
   public boolean destroyProc() {
      try {
         process.getErrorStream().close();
         process.getInputStream().close();
         process.getOutputStream().close();
         process.destroy();
      } catch (Exception e) {
         return false;
      }
      return true;
   }

   /**
    * Every message goes to the log text and to standard output; with logerrors it is also added to
    * error_jwa.txt by reading the file and writing it back with the new line.
    */
   public void errToFile(String Error) {
      addmessage(Error);
      System.out.println(Error);
      if (logerrors == true) {

         File fjob;
         fjob = new File(pdfprintpath + S + "error_jwa.txt");
         if (fjob.exists() == true) {
            String filed = "";
            filed = readFileAsString(pdfprintpath + S + "error_jwa.txt", false);
            createFile(pdfprintpath + S + "error_jwa.txt", filed + Error + "\r\n", true);
         } else {
            createFile(pdfprintpath + S + "error_jwa.txt", Error + "\r\n", true);
         }
      }
   }

   /**
    * On non-Mac systems this only shows the dialog and returns.
    */
   public void exErr() {
      String messg = "User has no file access!";
      if (imac) messg = messg + "\r\nIf you use Safari browser, go to settings: Safari preferences / Security tab / Internet plugins / Java and allow to run in unsafe mode";
      JOptionPane.showMessageDialog(null, messg);
      // On a Mac the page gets the error and 0 percent, and then the JVM exits.
      if (imac) {
         setlasterror(messg);
         setpercent("0");
         System.exit(0);
      }
   }

   /**
    * Starts cmd and reads its standard output until it closes, so the call returns only after the
    * child closes its output; returns false if starting or reading throws. proc is not used.
    */
   public boolean execCMDout(String[] cmd, boolean waitfor, boolean proc) {
      try {
         Process p = Runtime.getRuntime().exec(cmd);
         if (waitfor == true) p.waitFor();
         BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
         String line;
         // Lines are read and dropped with a 10 ms pause each; reading keeps the child from
         // blocking on a full output pipe.
         while ((line = input.readLine()) != null) {
            try {
               Thread.sleep(10);
            } catch (Exception e) {}
         }
         input.close();
      } catch (Exception e) {
         return false;
      }
      return true;
   }

   /**
    * Starts cmd and returns at once; a background thread waits a second, drains standard output
    * until it ends and then destroys the process.
    */
   public void execCMDoutLin(String[] cmd, boolean waitfor, boolean proc) {
      try {
         Process ppp = Runtime.getRuntime().exec(cmd);
         process = ppp;
         // The thread is kept in output and the process in process, so destroyProc can reach the
         // process.
         output = new Thread() {
            public void run() {
               BufferedReader input = new BufferedReader(new InputStreamReader(ppp.getInputStream()));
               try {
                  Thread.sleep(1000);
               } catch (Exception e1) {}
               String line;
               try {
                  while ((line = input.readLine()) != null) {}
                  input.close();
                  ppp.destroy();
               } catch (IOException e) {}
            }
         };
         output.start();
      } catch (Exception e) {}
   }

   /**
    * Starts cmd without reading its output; with proc true the process is kept in the process
    * field.
    */
   public boolean execCmd(String[] cmd, boolean waitfor, boolean proc) {
      try {
         if (proc) {
            process = Runtime.getRuntime().exec(cmd);
            if (waitfor) process.waitFor();
         } else {
            Process processfail = Runtime.getRuntime().exec(cmd);
            if (waitfor) processfail.waitFor();
         }
      } catch (Exception e) {
         return false;
      }
      return true;
   }

   /**
    * Starts cmd and blocks until the reader thread ends, either at end of output or after the
    * fourth line.
    */
   public void executeme(final String[] cmd, boolean waitfor, boolean proc) {
      try {
         Process ppp = Runtime.getRuntime().exec(cmd);
         process = ppp;
         output = new Thread() {

            public void run() {
               BufferedReader input = new BufferedReader(new InputStreamReader(ppp.getInputStream()));
               int count = 0;
               String line;
               // count goes from 0 to 3 over the first three lines; on the fourth line the child's
               // input and error streams are closed and reading stops, so the child is left
               // running.
               while (true) {
                  try {
                     if ((line = input.readLine()) != null) {
                        if (count == 3) {
                           try {
                              ppp.getOutputStream().close();
                              ppp.getErrorStream().close();
                           } catch (Exception e) {}
                           break;
                        } else if (count > 10) break;
                        else count++;
                     } else break;
                  } catch (IOException e) {}
               }
            }
         };
         output.start();
         // join makes executeme wait for the reader thread, unlike executemeprint.
         output.join();
      } catch (Exception e) {}
   }

   /**
    * Starts the printjob process and returns at once; which reader runs depends on usessl. The
    * process is not stored in the process field.
    */
   public void executemeprint(final String[] cmd, boolean waitfor, boolean proc) {
      /*
       *
       * For connection over SSL this application has to output information to a file!
       *
       */
      if (usessl) printing_errors = true;
      else printing_errors = false;
      // With SSL, all standard output is collected and logged as one message once the child closes
      // it.
      if (printing_errors == true) {
         try {
            Process ppp = Runtime.getRuntime().exec(cmd);
            output = new Thread() {
               public void run() {
                  BufferedReader input = new BufferedReader(new InputStreamReader(ppp.getInputStream()));
                  String line;
                  try {
                     String toout = "";
                     while ((line = input.readLine()) != null) {
                        toout += line + "\n";
                     }
                     // Logged only after the output ends, so nothing appears while the child runs.
                     errToFile(toout);
                  } catch (IOException e) {}
               }
            };
            output.start();
         } catch (Exception e) {}
      } else {
         // Without SSL the reader stops after the fourth line, as in executeme, but nothing waits
         // for it.
         try {
            Process ppp = Runtime.getRuntime().exec(cmd);
            output = new Thread() {
               public void run() {
                  BufferedReader input = new BufferedReader(new InputStreamReader(ppp.getInputStream()));
                  String line;
                  int count = 0;
                  try {
                     while ((line = input.readLine()) != null) {
                        if (count == 3) {
                           try {
                              ppp.getOutputStream().close();
                              ppp.getErrorStream().close();
                           } catch (Exception e) {}
                           break;
                        } else if (count > 10) break;
                        else count++;
                     }
                  } catch (IOException e) {}
               }
            };
            output.start();
         } catch (Exception e) {}
      }
   }

   /**
    * Unpacks every entry into whereTo by adding the entry name to it directly, so whereTo must end
    * with a separator; any failure stops the loop and closes the streams.
    */
   public void extractZip(String zipFile, String whereTo) {
      int read = 0;
      byte[] data = new byte[1024];
      ZipInputStream in = null;
      FileOutputStream out = null;
      try {
         in = new ZipInputStream(new FileInputStream(zipFile));
         ZipEntry entry;
         while ((entry=in.getNextEntry()) != null) {
            // Folder entries are created; a file whose parent folder has no earlier entry makes
            // FileOutputStream throw and ends the extraction.
            if (entry.isDirectory()) {
               new File(whereTo + entry.getName()).mkdirs();
               continue;
            }
            out = new FileOutputStream(whereTo + entry.getName());
            while ((read = in.read(data, 0, 1024)) != -1) {
               out.write(data, 0, read);
            }
            out.close();
         }
         in.close();
      } catch (Exception e) {
         try {
            if (out != null) out.close();
            if (in != null) in.close();
         } catch (Exception e1) {}
      }
   }

   /**
    * Applies both prefix rules: the /~- name is handled first, then the /~~ sub-path.
    */
   public String fixBase(String cob) {
      return fixTai(fixBaseMain(cob));
   }

   /**
    * Drops a /~-name segment from a path and records the name in fb the first time; a URL whose
    * path is /~-abc/app/ keeps its scheme and host and gets the path /app/, with fb set to abc.
    */
   public String fixBaseMain(String cob) {
      if (cob.startsWith("/")) {
         // indexOf from position 2 finds the slash after the name: in /~-abc/app/ it is position
         // 6, so fb is the text at positions 3 to 5, abc.
         if (cob.startsWith("/~-")) {
            int i = cob.indexOf("/", 2);
            if (fb.length() == 0) {
               if (i > -1) {
                  fb = cob.substring(3, i);
               } else {
                  fb = cob.substring(3);
               }
            }
            if (i > -1) {
               return cob.substring(i);
            } else {
               return "/";
            }
         }
         return cob;
      }
      // A full URL is split at the first slash after // and the path part goes through fixBase; a
      // URL with no path gets a trailing slash.
      int f = cob.indexOf("//");
      f = cob.indexOf("/", f + 2);
      if (f > -1) {
         return cob.substring(0, f) + fixBase(cob.substring(f));
      } else {
         return cob + "/";
      }
   }

   /**
    * With a sub-path of four or more characters, puts the sub-path without its slash and -~ in
    * front of a last token that has a colon; subser /~~abc turns -g 800x600 h:3389 into -g 800x600
    * ~~abc-~h:3389.
    */
   public String fixJavaTai(String s) {
      if (subser.length() < 4) return s;
      int servint = s.lastIndexOf(" ");
      if (servint > -1) {
         String temp_string = s.substring(servint + 1);
         int servint2 = temp_string.indexOf(":");
         if (servint2 > -1) {
            s = s.substring(0, servint + 1) + subser.substring(1) + "-~" + temp_string;
         }
      }
      return s;
   }

   /**
    * Drops a leading /~~name segment unless fb is set; /~~abc/app/ becomes /app/ and a plain path
    * comes back as it was.
    */
   public String fixTai(String cob) {
      if (fb.length() > 0) return cob;
      if (cob.startsWith("/")) {
         if (cob.startsWith("/~~")) {
            int i = cob.indexOf("/", 2);
            if (i > -1) {
               return cob.substring(i);
            } else {
               return "/";
            }
         }
         return cob;
      }
      // Full URLs are split at the first path slash as in fixBaseMain, and only the path part is
      // changed.
      int f = cob.indexOf("//");
      f = cob.indexOf("/", f + 2);
      if (f > -1) {
         return cob.substring(0, f) + fixTai(cob.substring(f));
      } else {
         return cob + "/";
      }
   }

   /**
    * Chooses the two local ports for the tunnel, web first and RDP second, and keeps them in
    * allports.bin so a launch with the same settings gets the same ports again.
    */
   public void getAvailPorts() {
      String result[] = new String[2];
      int startport = 21000;
      int http = 0, rdp = 0;
      String newuser = "";
      if (getMyParam("newssh_newuser").equalsIgnoreCase("yes") && !sshuser.equalsIgnoreCase("*???????")) newuser = sshuser;
      // Cache key made from every setting that shapes the tunnel and ending in +; each entry in
      // the file is this key followed by http:rdp;.
      String identif = local + newuser + fb + subser + webprotocol + webhost + webport + sshport + rdpport + webport_local + webprotocol_local + ProxyAdress + "+";
      int idlen = identif.length();
      File fnew = new File(pdfprintpath + S + "allports.bin");
      // First use scans up from 21000; for example if 21000 is free, 21001 busy and 21002 free,
      // http is 21000 and rdp 21002.
      if (fnew.exists() == false) {
         while (true) {
            if (checkPort(startport) == true) break;
            else startport++;
         }
         http = startport;
         startport++;
         while (true) {
            if (checkPort(startport) == true) break;
            else startport++;
         }
         rdp = startport;
         identif += String.valueOf(http) + ":" + String.valueOf(rdp) + ";";
         createFile(pdfprintpath + S + "allports.bin", identif, true);
         result[0] = String.valueOf(http);
         result[1] = String.valueOf(rdp);
      } else {
         String filecontentnew = readFileAsString(pdfprintpath + S + "allports.bin", false);
         String filecontentold = filecontentnew;
         // A known key reuses the saved pair: the text after the key up to ; goes to f.splittoarr
         // with ':' and gives the two ports.
         int servint = filecontentnew.indexOf(identif, 0);
         if (servint > -1) {
            filecontentnew = filecontentnew.substring(servint + idlen);
            servint = filecontentnew.indexOf(";", 0);
            if (servint > -1) {
               filecontentnew = filecontentnew.substring(0, servint);
               identif += filecontentnew + ";";
               result = f.splittoarr(filecontentnew, ':');
            }
         } else {
            // An unknown key starts scanning just above the last saved RDP port found after the
            // final +, and the new entry is added after the old file content.
            servint = filecontentnew.lastIndexOf("+");
            if (servint > -1) {
               filecontentnew = filecontentnew.substring(servint + 1);
               servint = filecontentnew.indexOf(";", 0);
               if (servint > -1) {
                  filecontentnew = filecontentnew.substring(0, servint);
                  result = f.splittoarr(filecontentnew, ':');
                  // If the file exists but holds no + entry, result stays two nulls and so do
                  // ssh_http and ssh_rdp.
                  startport = Integer.parseInt(result[1]) + 1;
                  while (true) {
                     if (checkPort(startport) == true) break;
                     else startport++;
                  }
                  http = startport;
                  startport++;
                  while (true) {
                     if (checkPort(startport) == true) break;
                     else startport++;
                  }
                  rdp = startport;
                  identif = filecontentold + identif + String.valueOf(http) + ":" + String.valueOf(rdp) + ";";
                  createFile(pdfprintpath + S + "allports.bin", identif, true);
                  result[0] = String.valueOf(http);
                  result[1] = String.valueOf(rdp);
               }
            }
         }
      }
      System.out.println("Recognized " + result[0] + " " + result[1]);
      ssh_http = result[0];
      ssh_rdp = result[1];
   }

   /**
    * Turns a missing or empty parameter into an empty string, so callers can call length and
    * equals without a null check.
    */
   public String getMyParam(String parameter) {
      String s;
      if ((s = getParameter(parameter)) != null && s.length() > 0) return s;
      return "";
   }

   String getS() {
      return S;
   }

   public String getStackTrace(Throwable t) {
      StringWriter stringWritter = new StringWriter();
      PrintWriter printWritter = new PrintWriter(stringWritter, true);
      t.printStackTrace(printWritter);
      printWritter.flush();
      stringWritter.flush();
      return stringWritter.toString();
   }

   /**
    * Builds the 14-character id used in paths and run strings: a random part kept in unique.jw,
    * with the filtered host name in front, cut to 14 characters.
    */
   public String getUnique() {
      String zeichen[] = new String[] {
         "A",
         "B",
         "C",
         "D",
         "E",
         "F",
         "G",
         "H",
         "I",
         "J",
         "K",
         "L",
         "M",
         "N",
         "O",
         "P",
         "Q",
         "R",
         "S",
         "T",
         "U",
         "V",
         "W",
         "X",
         "Y",
         "Z",
         "1",
         "2",
         "3",
         "4",
         "5",
         "6",
         "7",
         "8",
         "9",
         "0",
         "+",
         "-",
         "~",
         ",",
         "=",
         "}",
         "{"
      };
      int zeichlen = zeichen.length;
      String unique = "";
      String uniquefile = pdfprintpath + S + "unique.jw";
      File f = new File(uniquefile);
      // A new random part is 14 picks from the 43-symbol table with SecureRandom, and any - is
      // turned into _ before saving.
      if (f.exists() == false) {
         f = null;
         Random zufallsgenerator = new SecureRandom();
         for (int i = 0; i < 14; i++) {
            unique += zeichen[zufallsgenerator.nextInt(zeichlen)];
         }
         unique = replaceString(unique, "-", "_");
         createFile(uniquefile, unique, true);
      } else {
         unique = readFileAsString(uniquefile, true);
         // A saved value holding any of these characters is thrown away and a new one is drawn;
         // since - is always replaced with _, a file with - did not come from this method.
         if (unique.indexOf("-") > -1 || unique.indexOf("#") > -1 || unique.indexOf("\u00a7") > -1 || unique.indexOf(";") > -1 || unique.indexOf(")") > -1 || unique.indexOf("(") > -1 || unique.indexOf("&") > -1 || unique.indexOf("!") > -1 || unique.indexOf("$") > -1) {
            f = null;
            Random zufallsgenerator = new SecureRandom();
            unique = "";
            for (int i = 0; i < 14; i++) {
               unique += zeichen[zufallsgenerator.nextInt(zeichlen)];
            }
            unique = replaceString(unique, "-", "_");
            createFile(uniquefile, unique, true);
         }
      }
      String hostname = "";
      try {
         InetAddress local;
         StringTokenizer tok;
         String name;
         local = InetAddress.getLocalHost();
         name = local.getHostName();
         // Only the first dot-separated label of the local host name is used, at most 10
         // characters.
         tok = new StringTokenizer(name, ".");
         hostname = tok.nextToken();
         hostname.trim();
      } catch (Exception e) {}
      if (hostname.length() > 10) {
         hostname = hostname.substring(0, 10);
      }

      String zeichenlook = "";
      for (int i = 0; i < zeichen.length; i++) {
         zeichenlook += zeichen[i];
      }
      // Only characters from the table are kept, so lowercase letters go; a host named pc7 keeps
      // just 7.
      char hn[] = hostname.toCharArray();
      String hostnamenew = "";
      for (int i = 0; i < hostname.length(); i++) {
         if (zeichenlook.indexOf(String.valueOf(hn[i])) > -1) {
            hostnamenew += hn[i];
         }
      }
      hostname = hostnamenew;
      // Host part first, then the random part; with host pc7 and a saved part ABCDEFGHIJKLMN the
      // id is 7ABCDEFGHIJKLM.
      unique = replaceString(hostname, "-", "_") + unique;
      int uo = unique.length();
      // Shorter than 14 characters can only happen when the saved part is short; the file is then
      // deleted and the method calls itself to draw a new one.
      if (uo > 14) {
         unique = unique.substring(0, 14);
      } else if (uo < 14) {
         if (f.exists() == true) {
            try {
               f.delete();
            } catch (Exception e) {}
         }
         return getUnique();
      }
      System.out.println("Your unique hash: " + unique);
      return unique;
   }

   /**
    * Reads the byte at offset 0x3c as a position, then returns the byte 68 past that position; any
    * I/O error gives 0.
    */
   public int getVersion(String file) {
      try {
         RandomAccessFile f = new RandomAccessFile(file, "r");
         f.seek(0x003c);
         int pos = f.readUnsignedByte();
         f.seek(pos + 68);
         pos = f.readUnsignedByte();
         f.close();
         return pos;
      } catch (IOException e) {
         return 0;
      }
   }

   String getcodebased() {
      return codebased;
   }

   public boolean getdownloaded() {
      return downloadedallfiles;
   }

   public boolean getdownloadingstate() {
      return downloading;
   }

   public boolean geterror() {
      return errorssh;
   }

   Thread getforWaitDownloadThread() {
      return forwaitdownload;
   }

   public String getlasterror() {
      return lasterror;
   }

   public String getmessage() {
      String messg = allmessages;
      setmsg("", true);
      return messg;
   }

   /**
    * Returns the Content-Length the server reports, or -1 when the length is unknown or the
    * request fails; the input stream is opened only to close it.
    */
   public synchronized int getmyurlsize(String argument) {
      System.out.println("URL SIZE: " + argument);
      try {
         URL url = new URL(argument);
         URLConnection conn = url.openConnection();
         conn.setUseCaches(false);
         conn.setDefaultUseCaches(false);
         conn.connect();
         int size = conn.getContentLength();
         // A negative length means the server sent none.
         if (size < 0) {
            conn.getInputStream().close();
            return -1;
         } else {
            conn.getInputStream().close();
            return size;
         }
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Same result as getmyurlsize, but on Java 1.5 and later the size comes from urlsize.main
    * called by reflection, which has to return an Integer; any Throwable gives -1.
    */
   public synchronized int getmyurlsize_extern(String argument) {
      if (JAVAVERSION < 1.5) {
         URL url = null;
         URLConnection urlconnection = null;
         int size;
         try {
            url = new URL(argument);
            urlconnection = url.openConnection();
            urlconnection.setUseCaches(false);
            urlconnection.setDefaultUseCaches(false);
            urlconnection.connect();
            size = urlconnection.getContentLength();
            if (size < 0) {
               urlconnection.getInputStream().close();
               return -1;
            } else {
               urlconnection.getInputStream().close();
            }
         } catch (Exception e) {
            return -1;
         }
         return size;
      } else {
         try {
            String[] inurl = {
               argument
            };
            // The class is loaded by name, so this code runs even when it is missing; a missing
            // class gives -1.
            Class cl = Class.forName("urlsize");
            Method m = cl.getMethod("main", new Class[] {
                  array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))
               });
            Object retobj = m.invoke(null, new Object[] {
                  inurl
               });
            Integer retval = (Integer) retobj;
            int tval = retval.intValue();
            return tval;
         } catch (Throwable e) {
            return -1;
         }
      }
   }

   /**
    * True only after a launch path has finished and no download is running.
    */
   public boolean getoutputready() {
      if (outputready == true && downloading == false)
         return true;
      else
         return false;
   }

   String getpathfrom() {
      return pathfrom;
   }

   String getpdfprintpath() {
      return pdfprintpath;
   }

   public String getpercent() {
      String perc = percentage;
      return perc;
   }

   public boolean getpopuexist() {
      return getpopupexistfile;
   }

   /**
    * Applet entry point: reads the Java version, runs the ssl14 helper if there is one, then
    * starts threads that set up the page bridge and run RunnativeClosure5.
    */
   public void init() {
      try {
         // The regular expression keeps at most the first three digits or dots; 1.8.0 gives 1.8
         // and 11.0.2 gives 11. which parses as 11.0. Failure leaves the default 1.2.
         JAVAVERSION = Double.parseDouble(System.getProperty("java.version").toLowerCase().replaceFirst("^([0-9.]{1,3}).*$", "$1"));
      } catch (Exception e) {}
      // ssl14.main is called by reflection with one empty argument; any failure, including a
      // missing class, is ignored.
      if (JAVAVERSION > 1.3) {
         try {
            String[] newaStringssl14 = {
               ""
            };
            Class clssl14 = Class.forName("ssl14");
            Method mssl14 = clssl14.getMethod("main", new Class[] {
                  array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))
               });
            mssl14.invoke(null, new Object[] {
                  newaStringssl14
               });
            Thread.sleep(50);
         } catch (Throwable e) {}
      }
      try {
         // The bridge is set up on its own thread so init returns at once; js_works_InIt is then
         // sent to the page's setsignal function.
         Thread output = new Thread() {
            public void run() {
               if (usenetscapemethod) {
                  setupNetscapeJS();
               }
               invokeJS("setsignal", "js_works_InIt");
            }
         };
         output.start();
         new RunnativeClosure5(this).start();
      } catch (Exception e) {}
   }

   /**
    * Runs func("msg") through JSObject eval and returns the result; returns null when the JSObject
    * path is turned off.
    */
   public Object invk(String func, String msg) {
      if (usenetscapemethod) {
         return invokeJSnetscape(func + "(\"" + msg + "\")");
      }
      else return null;
   }

   /**
    * Builds func("msg") without escaping, so msg must not contain a double quote or a backslash
    * that would end the string in the script; setjavainside callers double the backslashes first.
    */
   public void invokeJS(String func, String msg) {
      if (usenetscapemethod) {
         invokeJSnetscape(false, func + "(\"" + msg + "\")");
      } else {
         invokeJSprotocol(func + "(\"" + msg + "\")");
      }
   }

   /**
    * Gets the page window with getWindow(this) and evals myfunc in it; on failure it calls itself
    * while the shared counter stays below 4, and returns null once no attempt worked.
    */
   public Object invokeJSnetscape(String myfunc) {
      Object[] args;
      Object toret = null;
      try {
         Object jswin = null;
         args = new Object[1];
         args[0] = this;
         // cme is passed as the target, which works because getWindow is static on JSObject.
         jswin = getwme.invoke(cme, args);
         args[0] = myfunc;
         toret = evalme.invoke(jswin, args);
         maxjstries = 0;
      } catch (Exception e) {
         maxjstries++;
         if (maxjstries < 4) {
            toret = invokeJSnetscape(myfunc);
         }
      }
      return toret;
   }

   /**
    * With checkresult it runs the page's testbridge() and keeps the JSObject path only when the
    * answer contains ok; otherwise it evals myfunc and returns true on success.
    */
   public boolean invokeJSnetscape(boolean checkresult, String myfunc) {
      String jscmd = myfunc;
      String jsresult = null;
      boolean success = false;
      // The check mode looks up the JSObject methods again first, so a bridge that was not ready
      // when init ran can still be found.
      if (checkresult) {
         setupNetscapeJS();
         jscmd = "testbridge()";
      }
      Object[] args;
      Object result;
      try {
         Object jswin = null;
         args = new Object[1];
         args[0] = this;
         jswin = getwme.invoke(cme, args);
         args[0] = jscmd;
         if (checkresult) {
            result = evalme.invoke(jswin, args);
            if (result instanceof String) {
               jsresult = (String) result;
            } else {
               jsresult = result.toString();
            }
            // A null result throws NullPointerException at toString, which the general catch below
            // handles by turning the JSObject path off.
            if (jsresult.indexOf("ok") > -1) {
               usenetscapemethod = true;
               return true;
            } else {
               usenetscapemethod = false;
               return false;
            }
         } else {
            result = evalme.invoke(jswin, args);
            maxjstries = 0;
            success = true;
         }
      } catch (InvocationTargetException e) {
         if (checkresult) {
            usenetscapemethod = false;
         }
         // The counter is shared with other calls; once it reaches 4, ordinary calls fall back to
         // a javascript: URL.
         maxjstries++;
         if (maxjstries < 4) {
            invokeJSnetscape(checkresult, myfunc);
         } else {
            if (!checkresult) {
               invokeJSprotocol(myfunc);
            }
         }
         return false;
      } catch (Exception e) {
         if (checkresult) {
            usenetscapemethod = false;
         }
         maxjstries++;
         if (maxjstries < 4) {
            invokeJSnetscape(checkresult, myfunc);
         } else {
            if (!checkresult) {
               invokeJSprotocol(myfunc);
            }
         }
         return false;
      }
      return success;
   }

   /**
    * Runs script through the page by opening a javascript: URL; a malformed URL is ignored.
    */
   public void invokeJSprotocol(String myfunc) {
      try {
         getAppletContext().showDocument(new URL("javascript:" + myfunc));
      } catch (MalformedURLException e) {}
   }

   /**
    * Maps os.version to 0 for the versions starting 10.0 to 10.3, 4 for 10.4, 5 for 10.5 to 10.7
    * and 8 for everything else; the Mac code checks these values for the X server and the binary
    * suffix.
    */
   public int isMacOSX4() {
      final String osVersion = System.getProperty("os.version");
      if (osVersion.startsWith("10.0") || osVersion.startsWith("10.1") || osVersion.startsWith("10.2") || osVersion.startsWith("10.3")) return 0;
      else if (osVersion.startsWith("10.4")) return 4;
      else if (osVersion.startsWith("10.5") || osVersion.startsWith("10.6") || osVersion.startsWith("10.7")) return 5;
      else return 8;
   }

   /**
    * True only for a parameter equal to true, ignoring case.
    */
   public boolean isTrueParam(String parameter) {
      String s;
      if ((s = getParameter(parameter)) != null && s.equalsIgnoreCase("true")) return true;
      return false;
   }

   /**
    * Returns the inside-browser launch string through AccessController.doPrivileged; MyA only
    * hands back the value it was given.
    */
   public String javainside() {
      return ((String) AccessController.doPrivileged(new MyA(javainsidebrowser)));
   }

   public String jw() {
      return "By Sample Author author@mail.example";
   }

   /**
    * The applet draws nothing; all feedback goes through the page script and Swing windows.
    */
   public void paint(Graphics g) {}

   public String readFileAsString(String f, boolean a) {
      return readFileAsStringO(f, a, 0);
   }

   /**
    * Reads the whole file as text; an IOException leads to one more attempt, and after that, with
    * a true, exErr is called. An unreadable file gives an empty string.
    */
   public String readFileAsStringO(String filePath, boolean a, int beg) {
      beg++;
      StringBuffer fileData = new StringBuffer(1000);
      BufferedReader reader = null;
      try {
         reader = new BufferedReader(new FileReader(filePath));
         char[] buf = new char[1024];
         int numRead = 0;
         while ((numRead = reader.read(buf)) != -1) {
            fileData.append(buf, 0, numRead);
         }
         reader.close();

      } catch (IOException e) {
         System.err.println("ERROR reading resource " + filePath + " : " + e);
         try {
            if (reader != null) reader.close();
         } catch (Exception e1) {}
         // Each attempt starts with a new buffer, so a retry never mixes in text from the failed
         // read.
         if (beg < 2) return readFileAsStringO(filePath, a, beg);
         if (a) {
            exErr();
         }
      }
      return fileData.toString();
   }

   public ByteArrayOutputStream readResource(String nametodo, int iTest) {
      return readResourceA(nametodo, iTest, true);
   }

   /**
    * Downloads a URL into memory, with a progress window when sizeme is set; returns null when no
    * stream could be opened, otherwise the bytes read, which may be only part of the file after a
    * read error.
    */
   public synchronized ByteArrayOutputStream readResourceA(String nametodo, int iTest, boolean sizeme) {
      // Spaces and # are percent-encoded first, so the placeholder #?&% cannot clash with real
      // text while repeated slashes outside :// are collapsed; a/b//c d.jar becomes a/b/c%20d.jar.
      String fullpath = replaceString(nametodo, " ", "%20");
      fullpath = replaceString(fullpath, "#", "%23");
      String testpath = replaceString(fullpath, "://", "#?&%");
      if (testpath.indexOf("//") > -1) {
         testpath = replaceString(testpath, "//", "/");
         testpath = replaceString(testpath, "#?&%", "://");
         fullpath = testpath;
      }
      String name = fullpath;
      String codebase = codebased;
      URL url = null;
      URLConnection urlconnection = null;
      InputStream in = null;
      boolean errordownload = false;
      double divider = 1048576;
      try {
         // Absolute names and unsized calls are used as given; other names are relative to the
         // applet codebase.
         if (nametodo.startsWith("http") || sizeme == false) codebase = "";
         if (sizeme) System.out.println("File to be downloaded " + codebase + name);
         url = new URL(codebase + name);
         urlconnection = url.openConnection();
         urlconnection.setUseCaches(false);
         urlconnection.setDefaultUseCaches(false);
         urlconnection.connect();
      } catch (Exception e) {
         System.out.println("Connect by downloading failed!");
         errordownload = true;
      }
      // The frame is built on every call but shown only for sized downloads after a successful
      // connect.
      JFrame f = new JFrame("TS WEB access");
      JLabel label = null;
      if (!errordownload) {
         f.getContentPane().setLayout(new FlowLayout());
         label = new JLabel("Downloading: 0 Mbytes => 0%");
         if (sizeme) {
            f.getContentPane().add(label);
            f.setVisible(true);
            f.pack();
         }
      }
      try {
         in = urlconnection.getInputStream();
      } catch (Exception e) {
         errordownload = true;
      }
      int len;
      int readedtimes = 0;
      boolean percentage = true;
      len = iTest;
      boolean readed = false;
      // Up to five tries to get an input stream; each failed try logs that the file cannot be
      // read.
      while (!errordownload && !readed && readedtimes < 5) {

         if (in != null) {
            // With no size from the caller the size is asked for separately; a size below 1 turns
            // the percentage display off.
            if (iTest < 1 && sizeme) len = getmyurlsize_extern(codebase + name);
            readed = true;
            if (len < 1 && iTest < 1) percentage = false;
            else percentage = true;
         } else {
            try {
               urlconnection.connect();
               in = urlconnection.getInputStream();
            } catch (Exception e) {}
            errToFile("runnative: Can't read the file " + name);
         }
         readedtimes++;
         if (readedtimes == 5) {
            if (sizeme) f.pack();
            f.setVisible(false);
         }
      }
      // Unsized downloads never show a percentage.
      if (sizeme == false) percentage = false;
      ByteArrayOutputStream baos = null;
      if (in != null) {
         int all = 0;
         int runs = 0;
         DecimalFormat df = new DecimalFormat("0.00");
         DecimalFormat dfper = new DecimalFormat("0");
         baos = new ByteArrayOutputStream();
         try {
            // The label is updated every anz blocks of up to 512 bytes: ten times the size in
            // whole megabytes, or every block when that is below 9; a 5 MB file gives 50.
            int anz = (10 * (len / 1024 / 1024));
            if (anz < 9) anz = 1;
            int c;
            // One percent of the size in bytes; a size below 100 makes it 0, so the division below
            // throws and the label update is skipped by its catch.
            final int mypercentlen = len / 100;
            byte[] buffer = new byte[512];
            while ((c = in.read(buffer)) > -1) {
               all += c;
               // runs counts blocks since the last update and restarts at 0 after each one.
               if (runs == anz) {
                  try {
                     // Megabytes are bytes divided by 1048576 and shown with two decimals; the
                     // percentage is a whole-number division, so 2600000 bytes of a 5200000-byte
                     // file shows 50%.
                     if (percentage) label.setText("Downloading: " + String.valueOf(df.format((double)(all / divider))) + " Mbytes => " + String.valueOf(dfper.format(all / mypercentlen)) + "% ");
                     else label.setText("Downloading: " + String.valueOf(df.format((double)(all / divider))) + " Mbytes ");
                  } catch (Exception e) {}
                  if (sizeme) f.pack();
                  runs = 0;
               }
               runs++;
               baos.write(buffer, 0, c);
            }
            try {
               if (percentage) label.setText("Downloading: " + String.valueOf(df.format((double)(all / divider))) + " Mbytes => 100% ");
               else label.setText("Downloading: " + String.valueOf(df.format((double)(all / divider))) + " Mbytes ");
            } catch (Exception e) {}
            if (sizeme) f.pack();
            f.setVisible(false);
            baos.close();
         } catch (IOException e) {
            System.err.println("ERROR reading resource " + name + " : " + e);
         }
         try {
            in.close();
         } catch (Exception e) {}
      }
      // No stream means nothing was read; sized calls tell the user, and the method returns null.
      if (in == null) {
         f.setVisible(false);
         if (sizeme) {
            JOptionPane.showMessageDialog(null, "Error while downloading file: " + codebase + name);
         }
      }
      f.dispose();
      return baos;
   }

   /**
    * Fetches a credential pair from the server after port.bin was read: it checks the page with a
    * script, asks the page to encode the user data with a time stamp, downloads the reply and
    * decodes it into fixPW, calling therr on any problem.
    */
   public void readSIL(boolean readed, String myurled) {
      /*
       *
       * Here wil be checked if there's a silk file for transport wished
       *
       */
      if (readed == false) return;
      // Page property name built from f.getUni(); the same name holds each helper function in
      // turn.
      String unique = "window." + f.getUni();
      // The helper returns 1 when username, encode64 or server is missing, or the user name is
      // shorter than 2 or lacks a leading @; otherwise the sum of the positions of [native code]
      // and function eval() in the text of window.eval.
      String funci = unique + "=function(){if(!window.username||!window.encode64||!window.server||window.username.length<2||window.username.substring(0,1)!='@'){return 1;}return((window.eval+'').indexOf('[native code]')+(window.eval+'').indexOf('function eval()'));}";
      // Defines the helper in the page before calling it.
      invk("eval", funci);
      int b = 0;
      try {
         Object o1 = invk(unique, "");
         if (o1 instanceof Integer) {
            b = (((Integer) o1).intValue());
         } else {
            if (o1 instanceof Double) {
               b = (((Double) o1).intValue());
            } else {
               b = (Integer.parseInt(o1.toString()));
            }
         }
      } catch (Exception e) {
         ;
      }
      // Only sums from 17 to 26 go on; if eval's text were function eval() { [native code] } the
      // positions 18 and 0 give 18, while a missing marker counts as -1.
      if (b > 16 && b < 27) {
         /*
          *
          * Create function that creates content part
          *
          */

         funci = unique + "=function(p){\\n";
         // The second helper returns encode64 of pass=...; only when rdppass is set, then
         // username=..., an empty server and timing set to the time stamp p.
         funci += "var a = encode64((window.rdppass&&window.rdppass.length>0?'pass='+window.rdppass+';':'')+'username='+window.username+';server=;timing='+p+';');\\n";
         funci += "return a;}\\n";
         invk("eval", funci);
         // The time of the request in milliseconds; it sets the lower end of the key search below.
         long ll = System.currentTimeMillis();
         String p = String.valueOf(ll);
         String s = "";
         try {
            Object o2 = invk(unique, p);
            if (o2 instanceof String) {
               s = (String) o2;
            } else {
               s = o2.toString();
            }
            // The reply is fetched unsized, so the name from f.fixSIL is used without the codebase
            // and no progress window is shown.
            ByteArrayOutputStream baosmeapp = readResourceA(f.fixSIL(myurled) + s, 1, false);
            if (baosmeapp == null) {
               therr();
               return;
            }
            s = new String(baosmeapp.toByteArray(), "Cp1252");
            // The reply must start with PILC_SILK, must not start with PILC_SILKFAILED and must
            // have more after the prefix.
            if (s.startsWith("PILC_SILKFAILED") || !s.startsWith("PILC_SILK") || s.equals("PILC_SILK")) {
               therr();
               return;
            }
            // 9 is the length of PILC_SILK.
            s = s.substring(9);
            byte[] dec = f.decode(s);
            // Both ends of the search are in milliseconds times 1000, so every elapsed millisecond
            // adds 1000 candidate keys.
            ll *= 1000;
            long lx = (System.currentTimeMillis() * 1000);
            // Counts down from now to the request time, passing each candidate's decimal text to
            // f.dexorMe; the first output that ends in that same text is accepted and the text is
            // cut off, for example key 5000 needs a result ending in 5000.
            do {
               String decr = new String(f.dexorMe(dec, String.valueOf(lx)), "UTF-8");
               if (decr.endsWith(String.valueOf(lx))) {
                  s = decr.substring(0, decr.length() - String.valueOf(lx).length());
                  break;
               }
               lx--;
            } while (lx >= ll);
            // If no key matched, s still holds the encoded text, fails this check and therr is
            // called.
            if (!s.startsWith("username=") || s.indexOf("pass=", 9) <= -1) {
               therr();
               return;
            }
            s = s.substring(9);
            // username=u1;pass=pw; gives u1 as user and pw as password once the trailing ; is
            // dropped.
            int k = s.indexOf(";pass=");
            if (k > -1) {
               p = s.substring(0, k);
               s = s.substring(k + 6);
               if (s.endsWith(";")) {
                  s = s.substring(0, s.length() - 1);
               }
               fixPW = new String[2];
               fixPW[0] = p;
               fixPW[1] = s;
               // The run string is rebuilt by f.fixPW with the new pair and mode 0.
               RS(f.fixPW(fixPW, RS(null), 0));
            } else {
               therr();
               return;
            }
         } catch (Exception e) {
            therr();
            return;
         }
      }
      /*
       *
       * Replace the helper function
       *
       */
      funci = unique + "=function(){alert('Copyright by author@mail.example');}";
      // Replaces the helper with a function that only shows an alert, so the page name no longer
      // points at the credential helper.
      invk("eval", funci);
   }

   /**
    * Deletes everything inside the folder, going down into subfolders, but keeps the folder
    * itself; dirPath must be a folder or missing, since list returns null for a plain file.
    */
   void recursiveDelete(File dirPath) {
      if (!dirPath.exists()) return;
      String[] ls = dirPath.list();
      for (int idx = 0; idx < ls.length; idx++) {
         File file = new File(dirPath, ls[idx]);

         if (file.isDirectory()) recursiveDelete(file);

         file.delete();
      }
   }

   /**
    * When SSL is on, points the run string at the local tunnel port ssh_rdp; crm then runs in
    * every case, so runnum is raised for each launch.
    */
   public void replaceForSSL() {
      if (usessl) {
         String temp_string = "";
         int servint = myRunString.lastIndexOf(" ");
         String webhost_real = this.webhost_real;
         if (fb.length() > 0) {
            // With fb set the run string names the local host, so that is what gets replaced.
            webhost_real = local;
         }
         if (servint > -1) {
            temp_string = myRunString.substring(servint);
            servint = temp_string.indexOf(":");
            // host:port form: every webhost_real:rdpport becomes localhost:ssh_rdp, so srv:3389
            // with ssh_rdp 21002 becomes localhost:21002.
            if (servint > -1) {
               RS(replaceString(RS(null), webhost_real + ":" + rdpport, "localhost:" + ssh_rdp));
            } else {
               // -server and -port flags need both values present; otherwise the -n and -t flags
               // are tried.
               if (myRunString.lastIndexOf("-server " + webhost_real) > -1 && myRunString.lastIndexOf("-port " + rdpport) > -1) {
                  RS(replaceString(RS(null), "-server " + webhost_real, "-server localhost"));
                  RS(replaceString(RS(null), "-port " + rdpport, "-port " + ssh_rdp));
               } else {
                  if (myRunString.lastIndexOf("-n " + webhost_real) > -1 && myRunString.lastIndexOf("-t " + rdpport) > -1) {
                     RS(replaceString(RS(null), "-n " + webhost_real, "-n localhost"));
                     RS(replaceString(RS(null), "-t " + rdpport, "-t " + ssh_rdp));
                  }
               }
            }
         }
      }
      // Called even when SSL is off, because every launch needs a fresh runnum.
      crm();
   }

   /**
    * Puts the web port in place of the RDP port when RDP runs over the web port, fills sendcheck
    * for the flag forms, and with jv adds -A yes for the host:port form.
    */
   public void replaceForSameNonSSLPort(boolean jv) {
      sendcheck = null;
      // Runs without SSL when sameasweb is set, or whenever frep shows the real server was
      // localhost.
      if ((!usessl && sameasweb) || frep) {
         int servint = myRunString.lastIndexOf(" ");
         String temp_string = "";
         if (servint > -1) {
            temp_string = myRunString.substring(servint);
            servint = temp_string.indexOf(":");
            if (servint > -1) {
               // host:port form: only the last :rdpport changes, and rdpport takes the web port
               // value for later steps.
               RS(replaceStringLast(RS(null), ":" + rdpport, ":" + webport));
               rdpport = webport;
               if (frep == true) {
                  RS(replaceStringLast(RS(null), webrec + ":", webhost + ":"));

               } else if (jv == true) {
                  // Only the Java client branch passes jv true, and -A yes is added only when frep
                  // is false.
                  RS("-A yes " + RS(null));
               }
            } else {
               if (myRunString.lastIndexOf("-port " + rdpport) > -1) {
                  RS(replaceStringLast(RS(null), "-port " + rdpport, "-port " + webport));
                  rdpport = webport;
                  servint = myRunString.indexOf("-server ");
                  if (frep == true && servint > -1) {

                     RS(replaceStringLast(RS(null), "-server " + webrec, "-server " + webhost));

                  } else {
                     // -server h -port 3389 -user u with web port 443 becomes -server h -port 443
                     // -user u, and sendcheck is h, 443 and subser.
                     if (servint > -1) {
                        sendcheck = new String[3];
                        sendcheck[2] = subser;
                        sendcheck[0] = myRunString.substring(servint + 8);
                        servint = sendcheck[0].indexOf(" ");
                        if (servint > -1) {
                           sendcheck[0] = sendcheck[0].substring(0, servint);
                        }
                        sendcheck[1] = String.valueOf(rdpport);
                     }
                  }
               } else {
                  if (myRunString.lastIndexOf("-t " + rdpport) > -1) {
                     RS(replaceStringLast(RS(null), "-t " + rdpport, "-t " + webport));
                     rdpport = webport;
                     servint = myRunString.indexOf("-n ");
                     if (frep == true && servint > -1) {

                        RS(replaceStringLast(RS(null), "-n " + webrec, "-n " + webhost));

                     } else {
                        if (servint > -1) {
                           sendcheck = new String[3];
                           sendcheck[2] = subser;
                           sendcheck[0] = myRunString.substring(servint + 3);
                           servint = sendcheck[0].indexOf(" ");
                           if (servint > -1) {
                              sendcheck[0] = sendcheck[0].substring(0, servint);
                           }
                           sendcheck[1] = String.valueOf(rdpport);
                        }
                     }
                  }
               }
            }
         }
         System.out.println("Wished RDP Port is " + rdpport);
      }
   }

   /**
    * Replaces every match from left to right and goes on after the inserted text, so a replacement
    * that contains the search text is not searched again; a-b-c with - and _ gives a_b_c. A null
    * or empty source or an empty search returns the source as it is.
    */
   public String replaceString(String aSearch, String aFind, String aReplace) {
      String resulted = aSearch;
      if (resulted != null && resulted.length() > 0 && aFind.length() > 0) {
         int a = 0;
         int b = 0;
         while (true) {
            a = resulted.indexOf(aFind, b);
            if (a == -1) {
               break;
            }
            resulted = resulted.substring(0, a)
                  + aReplace
                  + resulted.substring(a + aFind.length());
            // b moves past the inserted text, which also keeps an empty replacement from
            // rescanning the same spot forever.
            b = a + aReplace.length();
         }
      }
      return resulted;
   }

   /**
    * Replaces only the last match; replacing :3389 with :443 in h:3389 x:3389 gives h:3389 x:443.
    */
   public String replaceStringLast(String aSearch, String aFind, String aReplace) {
      String resulted = aSearch;
      if (resulted != null && resulted.length() > 0 && aFind.length() > 0) {
         int a = 0;
         int b = 0;
         a = resulted.lastIndexOf(aFind);
         if (a != -1) {
            resulted = resulted.substring(0, a)
                  + aReplace
                  + resulted.substring(a + aFind.length());
            b = a + aReplace.length();
         }
      }
      return resulted;
   }

   /**
    * Turns each %sep: into a space; a%sep:b becomes a b.
    */
   public String repspace(String usr) {
      while (usr.indexOf("%sep:") > -1) {
         int sepr = usr.indexOf("%sep:");
         if (sepr > -1) {
            String t1 = usr.substring(0, sepr);
            usr = t1 + " " + usr.substring(sepr + 5);
         }
      }
      return usr;
   }

   /**
    * Saves the print option in jw_pdf.opt: pf if given, else the print_opt parameter, else keeps
    * an existing file, else 4; values outside the list are never written.
    */
   public void setPrint(String pf) {
      String mF = pdfprintpath + S + "jw_pdf.opt";
      String pt = getMyParam("print_opt");
      // getMyParam never returns null, so only an empty parameter reaches the default.
      if (pf != null) {
         pt = pf;
      } else if (pt == null || pt.length() < 1) {
         if (new File(mF).exists() == true) {
            return;
         }
         pt = "4";
      }
      String[] op = new String[] {
         "11",
         "12",
         "13",
         "5",
         "6",
         "0",
         "1",
         "2",
         "3",
         "4"
      };
      // On a match, setting i to the length ends the loop after the file is written and the page
      // is told the popup file exists.
      for (int i = 0; i < op.length; i++) {
         if (op[i].equals(pt)) {
            createFile(mF, op[i], true);
            getpopupexistfile = true;
            i = op.length;
            try {
               invokeJS("setpopupexist", "1");
            } catch (Exception e) {}
         }
      }
   }

   /**
    * Works out webprotocol, webport and webhost from the codebase and parameters, then, when
    * printing is on, checks that img/port.bin can be reached and falls back to plain http, then
    * https, then the codebase port.bin.
    */
   public void setProtocolandPort() {
      // getPort gives -1 for a codebase without an explicit port; the iTest step below turns that
      // into 443 or 80.
      webprotocol = this.getCodeBase().getProtocol().toString();
      webport = String.valueOf(this.getCodeBase().getPort());
      // With a /~- name, the host from the run string becomes the tunnel target local and the real
      // server becomes webhost.
      if (fb.length() > 0) {
         local = webhost;
         webhost = realserver;
      } else if (realserver.toLowerCase().equals("localhost") || realserver.startsWith("127.")) {
         String relt = webhost.toLowerCase();
         webrec = webhost;
         frep = true;
         webhost = realserver;
         // srvs holds host:port pairs separated by commas; the pair whose host matches the old web
         // host, ignoring case, gives the web port, so a,8080 b,9090 style input a:8080,b:9090
         // with old host B gives 9090.
         String a = getMyParam("srvs");
         if (a.length() > 0) {
            if (a.indexOf(",") > -1) {
               String[] b = f.splittoarr(a, ',');
               for (int i = 0; i < b.length; i++) {
                  String[] c = f.splittoarr(b[i], ':');
                  if (c.length > 1 && c[0].toLowerCase().equals(relt)) {
                     webport = c[1];
                     i = b.length;
                  }
               }
            } else if (a.indexOf(":") > -1) {
               String[] c = f.splittoarr(a, ':');
               if (c.length > 1 && c[0].toLowerCase().equals(relt)) webport = c[1];
            }
         }
      }
      // A web port of -1 or any value that does not parse becomes 443 for https or 80 for http.
      int iTest = -1;
      try {
         iTest = Integer.valueOf(webport);
      } catch (Exception e) {}
      if (iTest < 0 && webprotocol.equalsIgnoreCase("https")) {
         webport = "443";
      } else if (iTest < 0 && webprotocol.equalsIgnoreCase("http")) {
         webport = "80";
      }
      boolean restoressl = false;
      webhost_real = webhost;
      // Parameter overrides apply only without SSL; restoressl remembers that SSL was on so the
      // fallbacks can turn it back on.
      if (!usessl) {
         String tempwebport;
         tempwebport = getMyParam("webport");
         if (tempwebport.length() > 0) {
            webport = tempwebport;
         }
         String tempwebhost;
         tempwebhost = getMyParam("webhost");
         if (tempwebhost.length() > 0 && webhost.compareTo(tempwebhost) != 0) {
            webhost = tempwebhost;
         }
         String tempwebprotocol;
         tempwebprotocol = getMyParam("webprotocol");
         if (tempwebprotocol.length() > 0) {
            webprotocol = tempwebprotocol;
         }
         restoressl = false;
      } else {
         restoressl = true;
      }

      // Default ports are left out of the URL.
      String port_web = ":" + webport;
      if (webport.equals("80") || webport.equals("443")) port_web = "";
      if (useprint) {
         int akttimes;
         boolean prooved = false;
         int proovedint = -1;
         int maxtimes = 3;
         // At most three probes: a positive size proves the URL, a negative one stops at once, and
         // only zero repeats.
         for (akttimes = 0; !prooved && akttimes < maxtimes; akttimes++) {
            proovedint = getmyurlsize_extern(webprotocol + "://" + webhost + port_web + codebased_path + getMyParam("pathfrom") + "img/port.bin");
            if (proovedint > 0) prooved = true;
            else if (proovedint < 0) break;
         }
         // Failure turns printing and SSL off, then tries plain http and https on the default
         // ports and turns SSL back on with the protocol that answers.
         if (prooved == false) {
            setlasterror(webprotocol + "://" + webhost + port_web + " seems not to be accessible! <br>");
            useprint = false;
            usessl = false;
            if (getmyurlsize_extern("http://" + webhost + codebased_path + getMyParam("pathfrom") + "img/port.bin") > 0) {
               useprint = true;
               webprotocol = "http";
               webport = "80";
               if (restoressl) {
                  usessl = true;
                  System.out.println("By spp SSL activated!");
               }
               setProtocolandPort_local(webprotocol + "://" + webhost + codebased_path + getMyParam("pathfrom") + "img/port.bin");
            } else if (getmyurlsize_extern("https://" + webhost + codebased_path + getMyParam("pathfrom") + "img/port.bin") > 0) {
               useprint = true;
               webprotocol = "https";
               webport = "443";
               if (restoressl) {
                  usessl = true;
                  System.out.println("By spp2 SSL activated!");
               }
               setProtocolandPort_local(webprotocol + "://" + webhost + codebased_path + getMyParam("pathfrom") + "img/port.bin");
            }
         } else {
            setProtocolandPort_local(webprotocol + "://" + webhost + port_web + codebased_path + getMyParam("pathfrom") + "img/port.bin");
         }
         // If neither fallback worked, the codebase port.bin decides as a last attempt.
         if (useprint == false) {
            setProtocolandPort_old(restoressl);
            System.out.println("Try using port.bin settings..");
         }
         return;
      }
   }

   /**
    * Reads the first line of the remote port.bin to learn the server's local web port and
    * protocol, then calls readSIL with whether the read worked.
    */
   public void setProtocolandPort_local(String myurled) {
      URL url = null;
      URLConnection urlconnection = null;
      InputStream in = null;
      try {
         url = new URL(myurled);
         urlconnection = url.openConnection();
         urlconnection.setUseCaches(false);
         urlconnection.setDefaultUseCaches(false);
         urlconnection.connect();
         in = urlconnection.getInputStream();
      } catch (IOException e) {}
      boolean readed = false;
      int readedtimes = 0;
      // Up to five tries to open the stream and read it.
      while (!readed && readedtimes < 5) {
         try {
            if (in != null) {
               BufferedReader reader = new BufferedReader(new InputStreamReader(in));
               String contented = reader.readLine().toString();
               // A line with :http is port:protocol, so 8443:https sets port 8443 and protocol
               // https; a line without it must be a bare port number, which sets protocol http.
               if (contented.indexOf(":http") > -1) {
                  String[] contentedArray = f.splittoarr(contented, ':');
                  if (contentedArray[0] != null) {
                     if (Integer.parseInt(contentedArray[0]) > 0) {
                        webport_local = contentedArray[0];
                        System.out.println("Remote web local port recognized " + webport_local);
                     }
                  }
                  if (contentedArray[1] != null) {
                     if (contentedArray[1].indexOf("http") > -1) {
                        webprotocol_local = contentedArray[1];
                        System.out.println("Remote web local protocol recognized " + webprotocol_local);
                     }
                  }
               } else {
                  // A line that is not a number throws NumberFormatException, which the
                  // IOException catch does not handle.
                  if (Integer.parseInt(contented) > 0) {
                     webprotocol_local = "http";
                     webport_local = contented;
                     System.out.println("Remote web local port recognized " + webport_local);
                  }
               }
               in.close();
               reader.close();
               readed = true;
            } else {
               try {
                  urlconnection.connect();
                  in = urlconnection.getInputStream();
               } catch (IOException e) {}
            }
         } catch (IOException e) {}
         readedtimes++;
      }
      // If no stream was ever opened, in is null and the stack trace of the resulting exception
      // becomes the last error.
      try {
         in.close();
      } catch (Exception e) {
         setlasterror(getStackTrace(e));
      }
      /*
       *
       * Here wil be checked if there's a silk file for transport wished
       *
       */
      readSIL(readed, myurled);
   }

   /**
    * Last fallback: reads img/port.bin from the codebase to get the public web port and protocol,
    * reads the local values from the same host and port, then turns printing and SSL on or off by
    * whether that URL answers.
    */
   public void setProtocolandPort_old(boolean restoressl) {
      int myurlsized = -1;
      String codebase = codebased;
      // Uses the pathfrom field, while the URLs built below use the pathfrom parameter.
      myurlsized = getmyurlsize_extern(codebase + pathfrom + "img/port.bin");
      if (myurlsized > 0) {
         URL url = null;
         URLConnection urlconnection = null;
         InputStream in = null;
         try {
            url = new URL(codebase + pathfrom + "img/port.bin");
            urlconnection = url.openConnection();
            urlconnection.setUseCaches(false);
            urlconnection.setDefaultUseCaches(false);
            urlconnection.connect();
            in = urlconnection.getInputStream();
         } catch (IOException e) {}
         boolean readed = false;
         int readedtimes = 0;
         while (!readed && readedtimes < 5) {
            try {
               if (in != null && myurlsized > 0) {
                  BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                  String contented = reader.readLine().toString();
                  if (contented.indexOf(":http") > -1) {
                     String[] contentedArray = f.splittoarr(contented, ':');
                     if (contentedArray[0] != null) {
                        if (Integer.parseInt(contentedArray[0]) > 0) {
                           webport = contentedArray[0];
                           System.out.println("Remote web port recognized " + webport);
                        }
                     }
                     if (contentedArray[1] != null) {
                        if (contentedArray[1].indexOf("http") > -1) {
                           webprotocol = contentedArray[1];
                           System.out.println("Remote web protocol recognized " + webprotocol);
                        }
                     }
                     // Same line format as in setProtocolandPort_local, but here the public
                     // webport and webprotocol are set.
                     setProtocolandPort_local(webprotocol + "://" + webhost + ":" + webport + codebased_path + getMyParam("pathfrom") + "img/port.bin");
                  } else {
                     if (Integer.parseInt(contented) > 0) {
                        webprotocol = "http";
                        webport = contented;
                        System.out.println("Remote web port recognized " + webport);
                     }
                     setProtocolandPort_local(webprotocol + "://" + webhost + ":" + webport + codebased_path + getMyParam("pathfrom") + "img/port.bin");
                  }
                  // SSL comes back only if it was on before and the port.bin URL on the newly
                  // found port answers.
                  if (getmyurlsize_extern(webprotocol + "://" + webhost + ":" + webport + codebased_path + getMyParam("pathfrom") + "img/port.bin") > 0) {
                     useprint = true;
                     if (restoressl) {
                        usessl = true;
                        System.out.println("By sppo SSL activated!");
                     }
                  } else {
                     useprint = false;
                     usessl = false;
                     System.out.println("SSL and printer deactivated!");
                  }
                  in.close();
                  reader.close();
                  readed = true;
               } else {
                  try {
                     urlconnection.connect();
                     in = urlconnection.getInputStream();
                  } catch (IOException e) {}
               }
            } catch (IOException e) {}
            readedtimes++;
         }
         try {
            in.close();
         } catch (IOException e) {}
      }
   }

   public void setdownloaded(boolean value) {
      downloadedallfiles = value;
   }

   public void setdownloading(boolean value) {
      downloading = value;
   }

   void setforWaitDownloadThread(Thread value) {
      forwaitdownload = value;
   }

   /**
    * Stores the error and sends it to the page's setlasterror function; failures in the page call
    * are ignored.
    */
   public void setlasterror(String value) {
      lasterror = value;
      try {
         invokeJS("setlasterror", value);
      } catch (Exception e) {}
   }

   /**
    * Both the append and the clear run under the instance lock, so getmessage never loses a line
    * added at the same moment.
    */
   synchronized void setmsg(String value, boolean tonull) {
      if (!tonull)
         allmessages += value;
      else
         allmessages = "";
   }

   /**
    * Each step is logged as N% done! and sent to the page's percentage function.
    */
   synchronized void setpercent(String value) {
      percentage = value;
      errToFile(value + "% done!");
      invokeJS("percentage", value);
   }

   /**
    * Takes the SSH user, password and domain from the run string flags; the proxy and own-user
    * parameters replace what they cover.
    */
   public void setsshuserpass(String myRunString) {
      if (getMyParam("proxylogin").length() > 0) {
         ProxyLogin = getMyParam("proxylogin");
      }
      if (getMyParam("proxypass").length() > 0) {
         ProxyPass = getMyParam("proxypass");
      }
      String temppsw_win = "-psw ";
      String temppsw = "-p ";
      String tempusr_win = "-user ";
      String tempusr = "-u ";
      String tempdomain_win = "-domain ";
      String tempdomain = "-d ";
      String sshudp = "";
      int sshtempint = 0;
      int sshtemplength = 0;
      // A run string with -user uses the -user, -psw and -domain flags; otherwise -u, -p and -d.
      if (myRunString.indexOf(tempusr_win) > -1) {
         temppsw = temppsw_win;
         tempusr = tempusr_win;
         tempdomain = tempdomain_win;
      }
      // Pass 0 reads the user, pass 1 the password and pass 2 the domain; user and domain end at
      // the next space and dash, the password at the next space, since it may itself contain " -".
      for (int i = 0; i < 3; i++) {
         String srch = " -";
         if (i == 0) {
            sshudp = tempusr;
         } else {
            if (i == 1) {
               sshudp = temppsw;
               srch = " ";
            } else {
               sshudp = tempdomain;
            }
         }
         sshtemplength = sshudp.length();
         sshtempint = myRunString.indexOf(sshudp, 0);
         if (sshtempint > -1) {
            sshudp = myRunString.substring(sshtempint + sshtemplength);
            // A quoted value runs to the closing quote and the quotes are removed; without a
            // closing quote the opening quote stays.
            if (!sshudp.startsWith("\"")) {
               sshtempint = sshudp.indexOf(srch, 0);
               if (sshtempint > -1) {
                  sshudp = sshudp.substring(0, sshtempint);
               } else if (sshudp.length() == 0) {
                  sshudp = "";
               }
            } else {
               sshtempint = sshudp.indexOf("\"", 1);
               if (sshtempint > -1) {
                  sshudp = sshudp.substring(1, sshtempint);
               }
            }
            if (i == 0) {
               sshuser = sshudp;
            } else if (i == 1) {
               sshpass = sshudp;
            } else {
               // The domain is added as user\domain unless the user already has a backslash; -user
               // u1 -psw pw -domain D1 -server h gives u1\D1 and pw.
               if (sshudp.length() > 0 && sshuser.indexOf("\\") == -1) {
                  sshuser += "\\" + sshudp;
               }
            }
         }
      }
      // Explicit parameters always win over values taken from the run string.
      if (getMyParam("sshownuser").length() > 0) {
         sshuser = getMyParam("sshownuser");
      }
      if (getMyParam("sshownpass").length() > 0) {
         sshpass = getMyParam("sshownpass");
      }
   }

   /**
    * Finds JSObject by name and picks its methods named getWindow and eval; if there are several
    * with the same name the last one listed wins.
    */
   public void setupNetscapeJS() {
      try {
         getwme = null;
         evalme = null;
         cme = Class.forName("netscape.javascript.JSObject");
         Method[] ms = cme.getMethods();
         for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().compareTo("getWindow") == 0) {
               getwme = ms[i];
            } else if (ms[i].getName().compareTo("eval") == 0) {
               evalme = ms[i];
            }
         }
      } catch (Exception e) {}
   }

   void stApp() {
      // Acts only when an app is to be started and either SSL is on or printing is on with no -z
      // off and no -apppath in the run string.
      if ((apptostart.length() > 1 && usessl) || (apptostart.length() > 1 && useprint && myRunString.indexOf("-z off") == -1 && myRunString.indexOf("-apppath ") == -1)) {
         String serverhash = "";
         BufferedWriter out = null;
         FileWriter fstream = null;
         String fileinh = getpdfprintpath() + S + "allservers.bin";
         String servas = "";
         String port_web = ":" + webport;
         if (webport.equals("80") || webport.equals("443")) port_web = "";
         // With SSL the server hash is fetched through the local tunnel port; otherwise from the
         // web host directly.
         if (usessl) servas = webprotocol_local + "://localhost:" + ssh_http + fixBase(codebased_path) + getpathfrom() + "serverhash.bin";
         else servas = webprotocol + "://" + webhost + port_web + codebased_path + getpathfrom() + "serverhash.bin";
         boolean winseven = false;
         File fileinhfile = new File(fileinh);
         // allservers.bin caches entries url:hash; for each server, so a known server is not asked
         // again.
         if (fileinhfile.exists() == true && readFileAsString(fileinh, false).indexOf(servas) != -1) {
            String inhaltapp = readFileAsString(fileinh, false);
            // The 1 skips the : after the URL; the hash runs up to the next ;.
            inhaltapp = inhaltapp.substring(inhaltapp.indexOf(servas) + servas.length() + 1);
            inhaltapp = inhaltapp.substring(0, inhaltapp.indexOf(";"));
            // A hash whose first character is 1 sets winseven, and then nothing is added to
            // unique.jw below.
            if (inhaltapp.substring(0, 1).indexOf("1") > -1) winseven = true;
            serverhash = inhaltapp;
         } else {
            int togetsize = -1;
            if (usessl) togetsize = getmyurlsize_extern(servas);
            else togetsize = getmyurlsize_extern(servas);
            // Only a reply longer than 11 bytes is used, and its first 11 characters are dropped.
            if (togetsize > 11) {
               ByteArrayOutputStream baosmeapp = readResource(servas, togetsize);
               if (baosmeapp == null || !writeResource(getpdfprintpath() + S + "allservers.tmp", baosmeapp, true)) return;
               String inhaltapp = readFileAsString(getpdfprintpath() + S + "allservers.tmp", false).substring(11);
               if (inhaltapp.substring(0, 1).indexOf("1") > -1) winseven = true;
               serverhash = inhaltapp;
               try {
                  fstream = new FileWriter(fileinh, true);
                  out = new BufferedWriter(fstream);
                  out.write(servas + ":" + inhaltapp + ";");
                  out.close();
                  fstream.close();
               } catch (Exception e) {}
            }
         }
         try {
            System.out.println("Server hash: " + serverhash);
            // Adds a line runnum=clientused followed by hash:app, so runnum 3, client 2, hash 0abc
            // and app calc give 3=20abc:calc, and creates the marker file 3.app.
            if (winseven == false) {
               fstream = new FileWriter(rootdir + S + "unique.jw", true);
               out = new BufferedWriter(fstream);
               out.write("\r\n" + runnum + "=" + String.valueOf(clientused) + serverhash + ":" + apptostart);
               out.close();
               fstream.close();
               createFile(rootdir + S + runnum + ".app", " ", true);
            }
         } catch (Exception e) {}

      }
   }

   /**
    * Makes sure the client files named in myCommand are present in the user's client folder and
    * builds the classpath strings myCommandnew with ; and myCommandnewlin with :.
    */
   void startClientDownload() {
      File fnew = null;
      boolean rewritefile = false;
      int retrsizelocal = -1;
      String[] splittArray;
      // myCommand is a ;-separated list of file names.
      splittArray = f.splittoarr(myCommand, ';');
      int strlength = splittArray.length;
      myCommandnew = "";
      myCommandnewlin = "";
      String codebase = codebased;
      // With SSL the scheme, host and port of the codebase are replaced with the local tunnel URL,
      // then the prefix rules of fixBase are applied.
      if (usessl) {
         int find = -1;
         String webreplace = webprotocol_local + "://localhost:" + ssh_http;
         find = codebase.indexOf("//");
         find = codebase.indexOf("/", find + 2);
         String codebasereplace = codebase.substring(0, find);
         codebase = replaceString(codebase, codebasereplace, webreplace);
         codebase = fixBase(codebase);
      }
      mainfolder = codebase;
      if (strlength > 0) {
         for (int i = 0; i < strlength; i++) {
            // Every file is added to both classpaths whether or not it gets downloaded.
            myCommandnew += USERPROFILE + S + myPath + splittArray[i] + ";";
            myCommandnewlin += USERPROFILE + S + myPath + splittArray[i] + ":";
         }
      }
      // Downloads run at most once per JVM, as downloadedalready is static.
      if (downloadedalready == false) {
         if (strlength > 0) {
            // Goes from the last file to the first; a size difference from the server forces a new
            // download.
            for (int i = strlength - 1; i > -1; i--) {
               rewritefile = false;
               retrsizelocal = -1;
               fnew = new File(USERPROFILE + S + myPath + splittArray[i]);
               int myurlsized = getmyurlsize(codebase + pathfrom + splittArray[i]);
               if (fnew.exists()) {
                  retrsizelocal = (int) fnew.length();
                  if (myurlsized > 0 && retrsizelocal > 0) {
                     if (myurlsized != retrsizelocal) {
                        rewritefile = true;
                        errToFile("runnative: Force update of file " + splittArray[i] + " \n -> Local size: " + retrsizelocal + " \n -> Server size: " + myurlsized);
                     } else {
                        // If the last file matches the server size, i becomes -1 and no other file
                        // is checked, so a current last file stands for the whole set.
                        if (i == strlength - 1) {
                           i = -1;
                        }
                     }
                  }
               }
               if (!fnew.exists() || (rewritefile == true)) {
                  ByteArrayOutputStream baosme = readResource(codebase + pathfrom + splittArray[i], myurlsized);
                  if (baosme != null) {
                     writeResource(USERPROFILE + S + myPath + splittArray[i], baosme, true);
                  }
               }
            }
            downloadedalready = true;
         }
      }
   }

   /**
    * The download thread is a daemon at lowest priority and is stored so startWebPrint can join it
    * before starting the print process.
    */
   public void startParallelDownloads() {
      Runnable output1 = new startParallelDownloadsThread();
      Thread output = new Thread(output1);
      setforWaitDownloadThread(output);
      output.setDaemon(true);
      output.setPriority(Thread.MIN_PRIORITY);
      output.start();
   }

   /**
    * Downloads ssl/ssl.zip when it is missing or its size differs from the server, unpacks it into
    * the ssl folder, and on Java below 1.4 also gets a JCE jar; it runs once per JVM through a
    * static flag on whole.
    */
   public void startSslDownload() {
      if (whole.downloadedalreadyssl == false) {
         boolean rewritefile;
         int retrsizelocal;
         String codebase = codebased;
         rewritefile = false;
         retrsizelocal = -1;
         File fnew = new File(getpdfprintpath() + getS() + "ssl" + getS() + "ssl.zip");
         int myurlsized = getmyurlsize_extern(codebase + getpathfrom() + "ssl/ssl.zip");
         if (fnew.exists()) {
            retrsizelocal = (int) fnew.length();
            if (myurlsized > 0 && retrsizelocal > 0) {
               if (myurlsized != retrsizelocal) rewritefile = true;
            }
         }
         if (!fnew.exists() || (rewritefile == true)) {
            setdownloading(true);
            ByteArrayOutputStream baosme = readResource(getpathfrom() + "ssl/ssl.zip", myurlsized);
            if (baosme != null) {
               writeResource(getpdfprintpath() + getS() + "ssl" + getS() + "ssl.zip", baosme, true);
            }
            // Unpacks only right after a new download; an up-to-date zip is not unpacked again.
            extractZip(getpdfprintpath() + getS() + "ssl" + getS() + "ssl.zip", getpdfprintpath() + getS() + "ssl" + getS());
            setdownloading(false);
         }
         // The jar is needed only before Java 1.4 and is added to the classpath in startWebPrint
         // when the version is exactly 1.3.
         if (JAVAVERSION < 1.4) {
            rewritefile = false;
            retrsizelocal = -1;
            fnew = new File(getpdfprintpath() + getS() + "ssl" + getS() + "jce-jdk13-119.jar");
            myurlsized = getmyurlsize_extern(codebase + getpathfrom() + "ssl/jce-jdk13-119.jar");
            if (fnew.exists()) {
               retrsizelocal = (int) fnew.length();
               if (myurlsized > 0 && retrsizelocal > 0) {
                  if (myurlsized != retrsizelocal) rewritefile = true;
               }
            }
            if (!fnew.exists() || (rewritefile == true)) {
               setdownloading(true);
               ByteArrayOutputStream baosme = readResource(getpathfrom() + "ssl/jce-jdk13-119.jar", myurlsized);
               if (baosme != null) {
                  writeResource(getpdfprintpath() + getS() + "ssl" + getS() + "jce-jdk13-119.jar", baosme, true);
               }
               setdownloading(false);
            }
         }
         whole.downloadedalreadyssl = true;
      }

   }

   /**
    * Registers this launch with the local print helper: finds out whether the helper is running,
    * prepares folders and unique.jw, adds print, handshake and tunnel entries to the job files,
    * and starts the printjob process when the helper was not running.
    */
   public void startWebPrint(boolean handshakeme) {
      // whole.iamlocking is static, so instances in one JVM run this part one at a time; the loop
      // checks every two seconds and the flag is set again below.
      while (true) {
         if (whole.iamlocking == true) {
            try {
               Thread.sleep(2000);
            } catch (InterruptedException e) {}
         } else {
            break;
         }
      }
      // The percentage must be a whole number; it is 90 only on some paths, which then move by 1
      // per step instead of 4.
      int PERCENT = Integer.parseInt(getpercent());
      System.out.println("Actual percentage: " + PERCENT);
      int multiplicator = 0;
      // From 50 the steps give 54, 62, 66 and 70, then 86 when the helper was already running.
      if (PERCENT == 90) multiplicator = 1;
      else multiplicator = 4;
      whole.iamlocking = true;
      final String getpathfrom = getMyParam("pathfrom");
      if (!usessl) {
         ssh_http = webport;
      }
      boolean wasexist = true;
      final String myOS = System.getProperty("os.name");
      PERCENT += multiplicator;
      setpercent(String.valueOf(PERCENT));
      // Without the reflective class T, a file handshake finds out whether the helper runs: it
      // should recreate jw_print.ack within four seconds after it is deleted.
      if (oldlock == true || (JAVAVERSION < 1.4)) {
         File fck, f1 = new File(pdfprintpath + S + "jw_print.ack");
         boolean success = false;
         fck = new File(pdfprintpath + S + "jw_check.ack");
         if (f1.exists() == true) {
            int max = 0;
            // Waits up to three times five seconds for another launch's jw_check.ack to go away,
            // then writes its own so other launches wait.
            while (fck.exists() == true && max < 3) {
               max++;
               try {
                  Thread.sleep(5000);
               } catch (InterruptedException e) {}
            }
            if (fck.exists() == false) {
               try {
                  fck.createNewFile();
               } catch (IOException e) {}
            }
            // If the ack file cannot be deleted, the helper is taken to be running.
            success = f1.delete();
            if (success == true) {
               try {
                  Thread.sleep(4000);
               } catch (InterruptedException e) {}
               f1 = new File(pdfprintpath + S + "jw_print.ack");
               wasexist = false;
               if (f1.exists() == true) wasexist = true;
            } else wasexist = true;
         } else wasexist = false;
         fck.delete();
      } else {
         // T.main is called by reflection; a result of 0 means not running and 1 means running,
         // while any failure keeps the default of running.
         try {
            String[] newaString = {
               ""
            };
            Class cl = Class.forName("T");
            Method m = cl.getMethod("main", new Class[] {
                  array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))
               });
            Object retobj = m.invoke(null, new Object[] {
                  newaString
               });
            Integer retval = (Integer) retobj;
            int tval = retval.intValue();
            if (tval == 0) wasexist = false;
            else if (tval == 1) wasexist = true;
            Thread.sleep(500);
         } catch (Throwable e) {}
      }
      PERCENT += multiplicator * 2;
      setpercent(String.valueOf(PERCENT));
      String mo = rootdir + S + "unique.jw";
      // A helper that is not running means a fresh start: error files, the rootdir folder and its
      // unique.jw are rebuilt from scratch.
      if (wasexist == false) {
         File rdel = new File(pdfprintpath + S + "errors");
         if (rdel.exists() == true) recursiveDelete(rdel);
         createHomeDir(pdfprintpath + S + "errors");
         // recursiveDelete keeps rootdir itself, and createHomeDir makes sure it exists.
         recursiveDelete(new File(rootdir));
         createHomeDir(rootdir);
         createFile(mo, uniquehash, true);
      } else {
         File ffiled = new File(mo);
         if (ffiled.exists() == false) {
            recursiveDelete(new File(rootdir));
            createHomeDir(rootdir);
            createFile(mo, uniquehash, true);
         }
      }
      // Without unique.jw nothing can run, so exErr stops here, ending the JVM on a Mac.
      if (!new File(mo).exists()) exErr();
      File fjob;
      fjob = new File(pdfprintpath + S + "jw_print.job");
      if (wasexist == false && fjob.exists() == true) {
         fjob.delete();
      }
      // The print job line is runnum=url;, with the URL through the tunnel when SSL is on; a
      // running helper's file gets the line only if that URL is not there yet.
      if (useprint) {
         String filecontent = "";
         String webfile = "";
         if (usessl) {
            webfile = webprotocol_local + "://" + "localhost" + ":" + ssh_http + "/prints/" + uniquehash + "/printjob.bin;";
         } else {
            // Without SSL the sub-path from ThiFor may come between the port and /prints.
            webfile = webprotocol + "://" + webhost + ":" + webport + ThiFor() + "/prints/" + uniquehash + "/printjob.bin;";
         }
         if (fjob.exists() == true && wasexist == true) {
            filecontent = readFileAsString(pdfprintpath + S + "jw_print.job", false);
            if (filecontent.indexOf(webfile) == -1) {
               filecontent += runnum + "=" + webfile;
               createFile(pdfprintpath + S + "jw_print.job", filecontent, true);
            }
         } else {
            createFile(pdfprintpath + S + "jw_print.job", runnum + "=" + webfile, true);
         }
      }
      // The handshake line points at img/port.bin through the tunnel or the web host, with the
      // same runnum= prefix.
      String tohand = "";
      if (usessl) {
         tohand = runnum + "=" + webprotocol_local + "://" + "localhost:" + ssh_http + fixBase(codebased_path) + getpathfrom + "img/port.bin;";
      } else {
         tohand = runnum + "=" + webprotocol + "://" + webhost + ":" + webport + codebased_path + getpathfrom + "img/port.bin;";
      }
      File fhandshake;
      fhandshake = new File(pdfprintpath + S + "handshake.job");
      if (wasexist == false && fhandshake.exists() == true) {
         fhandshake.delete();
      }
      // With printing on, a fresh start writes the file new and a running helper gets the line
      // added; both retry three times one second apart.
      if (handshakeme && useprint) {
         if (wasexist == false) {
            boolean crfile;
            crfile = createFile(pdfprintpath + S + "handshake.job", tohand, true);
            final int maxcrfile = 3;
            int maxcrfzaehler = 0;
            while (!crfile && maxcrfzaehler < maxcrfile) {
               try {
                  Thread.sleep(1000);
               } catch (Throwable e) {}
               crfile = createFile(pdfprintpath + S + "handshake.job", tohand, true);
               maxcrfzaehler++;
            }
         } else {
            if (fhandshake.exists() == true) {
               String filed = readFileAsString(pdfprintpath + S + "handshake.job", false);
               boolean crfile;
               crfile = createFile(pdfprintpath + S + "handshake.job", filed + tohand, true);
               final int maxcrfile = 3;
               int maxcrfzaehler = 0;
               while (!crfile && maxcrfzaehler < maxcrfile) {
                  try {
                     Thread.sleep(1000);
                  } catch (Throwable e) {}
                  filed = readFileAsString(pdfprintpath + S + "handshake.job", false);
                  crfile = createFile(pdfprintpath + S + "handshake.job", filed + tohand, true);
                  maxcrfzaehler++;
               }
            } else {
               boolean crfile;
               crfile = createFile(pdfprintpath + S + "handshake.job", tohand, true);
               final int maxcrfile = 3;
               int maxcrfzaehler = 0;
               while (!crfile && maxcrfzaehler < maxcrfile) {
                  try {
                     Thread.sleep(1000);
                  } catch (Throwable e) {}
                  crfile = createFile(pdfprintpath + S + "handshake.job", tohand, true);
                  maxcrfzaehler++;
               }
            }
         }
      } else {
         // Without printing, a fresh start still leaves an empty handshake file.
         if (wasexist == false) createFile(pdfprintpath + S + "handshake.job", "", true);
      }
      PERCENT += multiplicator;
      setpercent(String.valueOf(PERCENT));
      File sshjob;
      sshjob = new File(pdfprintpath + S + "jw_ssh.job");
      // A fresh start drops old tunnel entries; the short pause follows the delete.
      if (wasexist == false) {
         sshjob.delete();
         try {
            Thread.sleep(100);
         } catch (InterruptedException e) {}
      }
      // Each tunnel entry is runnum=CHECKING:url#PROXY:address@login:pass#TUNNEL:two local
      // forwards#SSH:host:port@user:pass, ending in a degree sign.
      if (usessl) {
         String sshcontent = "";
         String toadd = runnum + "=" + "CHECKING:" + webprotocol_local + "://" + "localhost:" + ssh_http + codebased_path + getpathfrom + "img/port.bin" + "#";
         // The forwards normally target local; with a /~- name and local equal to the real server
         // they target localhost, and a tunneled parameter wins over both.
         String x = local;
         if (fb.length() > 0 && local.equals(realserver)) x = "localhost";
         if (prefTunnel.length() > 0) x = prefTunnel;
         String sshconnection =
            toadd
            + "PROXY:"
            + ProxyAdress
            + "@"
            + ProxyLogin
            + ":"
            + ProxyPass
            + "#"
            + "TUNNEL:"
            + "l:0.0.0.0:"
            + ssh_http
            + ":"
            + x
            + ":"
            + webport_local
            + ","
            + "l:0.0.0.0:"
            + ssh_rdp
            + ":"
            + x
            + ":"
            + rdpport
            + "#"
            + "SSH:"
            + webhost
            + ":"
            + sshport
            + "@"
            + sshuser
            + ":"
            + sshpass
            + "\u00b0";
         // A new entry is written only when the tunnel URL does not answer yet, so an open tunnel
         // is not requested twice.
         if (checkPorturl(webprotocol_local + "://" + "localhost:" + ssh_http + fixBase(codebased_path) + getpathfrom + "img/port.bin") == false) {
            if (sshjob.exists() == true && wasexist == true) {
               sshcontent = readFileAsString(pdfprintpath + S + "jw_ssh.job", false);
               sshcontent += sshconnection;
               createFile(pdfprintpath + S + "jw_ssh.job", sshcontent, true);
            } else if (sshjob.exists() == true && wasexist == false) {
               createFile(pdfprintpath + S + "jw_ssh.job", sshconnection, true);
            } else {
               createFile(pdfprintpath + S + "jw_ssh.job", sshconnection, true);
            }
         }
      }
      PERCENT += multiplicator;
      setpercent(String.valueOf(PERCENT));
      // The lock is released before the slow wait for downloads and the process start.
      whole.iamlocking = false;
      final String os = myOS;
      // Only a fresh start launches the printjob process, and only after the download thread has
      // ended and the downloaded flag is set.
      if (wasexist == false) {
         try {
            // getforWaitDownloadThread returns null when startParallelDownloads never ran, and
            // join would then throw NullPointerException.
            getforWaitDownloadThread().join();
         } catch (InterruptedException e) {
            System.out.println(e);
         }
         while (getdownloaded() == false) {
            try {
               Thread.sleep(3000);
            } catch (InterruptedException e) {}
         }
         String[] arrMyString;
         String myCommandnew = pdfprintpath + S + "tswebplus.jar";
         // The exact 1.3 check adds the JCE jar with the OS path separator.
         if (JAVAVERSION == 1.3 && os.startsWith("Win")) myCommandnew += ";" + pdfprintpath + S + "ssl" + S + "jce-jdk13-119.jar";
         else if (JAVAVERSION == 1.3 && !os.startsWith("Win")) myCommandnew += ":" + pdfprintpath + S + "ssl" + S + "jce-jdk13-119.jar";
         String startparam = "";
         startparam = uniquehash;
         if (getMyParam("usejws").equalsIgnoreCase("yes")) {
            startparam += " jws";
         }
         // On Windows the jar list uses ; and the printjob arguments follow the class name, with
         // the unique hash and optional jws last.
         if (os.startsWith("Win")) {
            String o = ";" + pdfprintpath + S + "ssl" + S;
            myCommandnew = myCommandnew + o + "j2ssh-core-0.2.8.jar" + o + "java-getopt-1.0.13.jar" + o + "jws.jar";
            // The extra opening quote in front of the java path is matched by the quote added to
            // the last parameter, so cmd.exe gets one outer-quoted command line.
            if (cmdexe.equalsIgnoreCase("yes") == true) {
               startparam += "\"";
               arrMyString = f.splittoarr(startparam, ' ');
               String[] cmdcmd = {
                  "cmd.exe",
                  "/C",
                  "\"\"" + myJava + S + "bin" + S + myExecc + "\"",
                  "-cp",
                  "\"" + myCommandnew + "\"",
                  "printjob",
                  pathfrom,
                  codebased
               };
               String[] concatedcmd = concatarr(cmdcmd, arrMyString);
               executemeprint(concatedcmd, false, true);
            } else if (cmdexe.equalsIgnoreCase("no") == true) {
               arrMyString = f.splittoarr(startparam, ' ');
               String[] cmdcmd = {
                  myJava + S + "bin" + S + myExecc,
                  "-cp",
                  "\"" + myCommandnew + "\"",
                  "printjob",
                  pathfrom,
                  codebased
               };
               String[] concatedcmd = concatarr(cmdcmd, arrMyString);
               executemeprint(concatedcmd, false, true);
            }
         } else {
            // Other systems use : in the classpath and start java through /bin/sh -c when /bin/sh
            // exists, or else pass the whole command as one string.
            myCommandnew += ":" + pdfprintpath + S + "ssl" + S + "j2ssh-core-0.2.8.jar";
            myCommandnew += ":" + pdfprintpath + S + "ssl" + S + "java-getopt-1.0.13.jar";
            String[] cmdcmd = {
               "/bin/sh",
               "-c",
               myJava + S + "bin" + S + myExecc + " -classpath \"" + myCommandnew + "\" printjob " + pathfrom + " " + codebased + " " + startparam
            };
            String[] cmdcmdclean = {
               myJava + S + "bin" + S + myExecc + " -classpath \"" + myCommandnew + "\" printjob " + pathfrom + " " + codebased + " " + startparam
            };
            File testSH = new File("/bin/sh");
            if (testSH.exists()) {
               executemeprint(cmdcmd, false, true);
            } else {
               executemeprint(cmdcmdclean, false, true);
            }
         }
      } else {
         // A running helper needs no new process, so the progress just jumps ahead.
         PERCENT += multiplicator * 4;
         setpercent(String.valueOf(PERCENT));
      }
   }

   /**
    * Downloads tswebplus.jar when it is missing or its size differs from the server; once per JVM
    * through a static flag on whole.
    */
   public void startWebPrintDownload() {
      if (whole.downloadedalreadyprint == false) {
         boolean rewritefile;
         int retrsizelocal;
         String codebase = codebased;
         rewritefile = false;
         retrsizelocal = -1;
         File fnew = new File(getpdfprintpath() + getS() + "tswebplus.jar");
         int myurlsized = getmyurlsize_extern(codebase + getpathfrom() + "tswebplus.jar");
         if (fnew.exists()) {
            retrsizelocal = (int) fnew.length();
            if (myurlsized > 0 && retrsizelocal > 0) {
               if (myurlsized != retrsizelocal) rewritefile = true;
            }
         }
         if (!fnew.exists() || (rewritefile == true)) {
            setdownloading(true);
            // renew makes the Linux and Mac launch paths unpack their client archives again.
            renew = true;
            ByteArrayOutputStream baosme = readResource(getpathfrom() + "tswebplus.jar", myurlsized);
            if (baosme != null) {
               writeResource(getpdfprintpath() + getS() + "tswebplus.jar", baosme, true);
            }
            setdownloading(false);
         }
         whole.downloadedalreadyprint = true;
      }

   }

   /**
    * Main launch sequence: resets state, reads codebase and parameters, decides on SSL, builds the
    * OS run string, finds ports and tunnel settings, then starts the client for the OS; progress
    * goes from 2 to 100.
    */
   public void startmyapplet() {
      renew = false;
      // Checks the JSObject bridge first, so every later page call uses a path that works.
      invokeJSnetscape(true, "");
      File[] roots = File.listRoots();
      // A first root of / means a Unix-like system and the work folder is /tmp/webtmp; otherwise
      // C:\webtmp.
      rootdir = roots[0].getAbsolutePath();
      if (rootdir.equals("/")) rootdir = "/tmp/webtmp";
      else rootdir = "C:\\webtmp";
      System.out.println("Native starter version: " + whole.version);
      // Connection, proxy and tunnel fields go back to their defaults, so a second launch in the
      // same page starts from the same state.
      setpercent("2");
      sslserver = "";
      sshport = "80";
      sshuser = "*???????";
      sshpass = "*???????";
      rdpport = "3389";
      webport_local = "80";
      webprotocol_local = "http";
      ssh_http = "";
      ssh_rdp = "";
      String[] arrMyString;
      downloading = false;
      ProxyLogin = "*???????";
      ProxyPass = "*???????";
      runnum = "1";
      errorssh = false;
      javainsidebrowseryes = false;
      javainsidebrowser = "";
      proxy_jw MyProxy;
      MyProxy = new proxy_jw();
      ProxyAdress = "DIRECT";
      outputready = false;
      imac = false;
      String os;
      String javaversion;
      javaversion = System.getProperty("java.version");
      os = System.getProperty("os.name");
      if (os.startsWith("Mac")) {
         // Spaces in the Java home path are escaped for the shell commands built later.
         myJava = replaceString(myJava, " ", "\\ ");
         imac = true;
      }
      setpercent("5");
      if (runAsMain == false) {
         if (getMyParam("useold").equalsIgnoreCase("no")) {
            oldrun = false;
         }
         // For codebase host h:8080 with path /a/b/, realserver becomes h and codebased_path
         // /a/b/; a codebase with only one slash after the host gives /.
         codebased = this.getCodeBase().toString();
         int tcode = codebased.indexOf("//");
         codebased_path = codebased.substring(tcode + 2);
         tcode = codebased_path.indexOf("/");
         if (tcode > -1) {
            realserver = codebased_path.substring(0, tcode);
         } else {
            realserver = codebased_path;
         }
         int rs = realserver.indexOf(":");
         if (rs > -1) {
            realserver = realserver.substring(0, rs);
         }
         int tcode2 = codebased_path.lastIndexOf("/");
         if (tcode != tcode2) {
            codebased_path = codebased_path.substring(tcode, tcode2 + 1);
         } else {
            codebased_path = "/";
         }
         // Extra info goes in front of the app name as %%info;.:.; and the apptostart parameter is
         // added after it.
         if (getMyParam("addinfo").length() > 0) {
            apptostart = "%%" + getMyParam("addinfo") + ";.:.;";
         }
         if (getMyParam("apptostart").length() > 1) {
            apptostart += getMyParam("apptostart");
         }
         if (getMyParam("seamless").equalsIgnoreCase("yes")) seamless = true;
         if (getMyParam("seamless_mac").equalsIgnoreCase("yes")) seamlessm = true;
         if (getMyParam("useprint").equalsIgnoreCase("yes")) {
            useprint = true;
            System.out.println("Use Web print!");
         } else if (getMyParam("useprint").equalsIgnoreCase("no")) {
            useprint = false;
            System.out.println("Do not use Web print!");
         }
         if (getMyParam("sameasweb").equalsIgnoreCase("yes")) {
            sameasweb = true;
         }
         prefTunnel = getMyParam("tunneled");
         // A path starting /~~ marks a sub-service: subser keeps /~~name, sameasweb is forced on
         // and no tunnel host is used.
         if (codebased_path.startsWith("~~", 1)) {
            subser = codebased_path;
            tcode = subser.indexOf("/", 3);
            if (tcode > -1) subser = subser.substring(0, tcode);
            sameasweb = true;
            prefTunnel = "";
         }
         // Called only for its effect on fb; the returned path is not used.
         fixBaseMain(codebased_path);
         // usessl=no turns SSL off only without a tunnel host, and a /~- name forces it back on;
         // otherwise SSL is on unless the real server is localhost or 127.*.
         if (getMyParam("usessl").equalsIgnoreCase("no") && prefTunnel.length() < 1) {
            usessl = false;
            if (fb.length() > 0) {
               usessl = true;
               System.out.println("SSL forced due third usage!");
            } else {
               System.out.println("SSL not wanted, deactivated!");
            }
         } else {
            if (realserver.toLowerCase().equals("localhost") || realserver.startsWith("127.")) {
               System.out.println("SSL deactivated due localhost!");
               prefTunnel = "";
            } else {
               usessl = true;
               if (prefTunnel.length() > 0) System.out.println("Tunneling wished to: " + prefTunnel);
               System.out.println("SSL wanted, activated!");
            }
         }
         pathfrom = getMyParam("pathfrom");
         // Printing or SSL need the work folders, the background downloads and the unique hash,
         // and the downloads start this early so they run alongside the setup below.
         if (useprint || usessl) {
            createHomeDir(pdfprintpath);
            createHomeDir(pdfprintpath + S + "ssl");
            startParallelDownloads();
            createHomeDir(pdfprintpath + S + "icepdf");
            createHomeDir(USERPROFILE + S + ".icesoft");
            createHomeDir(USERPROFILE + S + ".icesoft" + S + "icepdf-viewer");
            uniquehash = getUnique();
            setpercent("10");
         }
         // Windows run strings use -server and -port, and get -uniquehash in front.
         if (os.startsWith("Win")) {
            parammode = getMyParam("parammode");
            RS(f.fixPW(fixPW, getMyParam("runstring_win"), 3));
            RS("-uniquehash " + uniquehash + " " + RS(null));
            // The host is the text after -server up to the next space; protocol and port are
            // worked out only on this path when that space exists.
            int servint = myRunString.indexOf("-server ", 0);
            if (servint > -1) {
               webhost = myRunString.substring(servint + 8);
            }
            servint = webhost.indexOf(" ", 0);
            if (servint > -1) {
               webhost = webhost.substring(0, servint);
               setProtocolandPort();
               if (usessl) ProxyAdress =
                     MyProxy.prepareProxy(webprotocol
                        + "://"
                        + webhost);
               OnProxy();
            } else {
               setProtocolandPort();
               // Without a host value, the proxy is looked up against a fixed public URL.
               if (usessl) ProxyAdress =
                     MyProxy.prepareProxy("http://www.google.com");
               OnProxy();
            }
            servint = myRunString.indexOf("-port ", 0);
            if (servint > -1) {
               rdpport = myRunString.substring(servint + 6);
            }
            servint = rdpport.indexOf(" ", 0);
            if (servint > -1) {
               rdpport = rdpport.substring(0, servint);
            }
            // The RDP port must already be known here, since it may be swapped for the web port.
            replaceForSameNonSSLPort(false);
            setpercent("20");
            // The SSH port defaults to the web port; the sslserver string is
            // SSH:port::host@user:pass unless the parameter already gives an SSH: form.
            if (usessl) {
               setsshuserpass(RS(null));
               sshport = webport;
               if (getMyParam("sshport").length() > 0) {
                  sshport = getMyParam("sshport");
               }
               if (getMyParam("sslserver").startsWith("SSH:")) {
                  sslserver = getMyParam("sslserver");
               } else {
                  sslserver = "SSH:" + sshport + "::" + webhost + "@" + sshuser + ":" + sshpass;
               }
               String tempproxy;
               tempproxy = getMyParam("proxy");
               // NO: forces no proxy, HTTP: and SOCKS: values are used as given, and anything else
               // keeps what was found before.
               if (tempproxy.startsWith("NO:")) {
                  ProxyAdress = "DIRECT";
               } else {
                  if (tempproxy.startsWith("HTTP:") || tempproxy.startsWith("SOCKS:")) {
                     ProxyAdress = tempproxy;
                  }
               }
               setpercent("25");
               // Tunnel ports are chosen only after host, ports and proxy are settled, because all
               // of them are part of the cache key.
               getAvailPorts();
            }
            setpercent("30");
            myExec = getMyParam("myexecute_win");
            myCommand = getMyParam("commandarch_win");
         } else if (os.startsWith("Lin")) {
            // Linux run strings end in host:port as the last token, or as the one before it.
            RS(f.fixPW(fixPW, getMyParam("runstring"), 4));
            String[] splittWebserver = f.splittoarr(myRunString, ' ');
            int splittWeblen = splittWebserver.length;
            // The last token host:port gives webhost and rdpport, for example srv:3389.
            if (splittWeblen > 0 && splittWebserver[splittWeblen - 1].indexOf(":") > -1) {
               splittWebserver = f.splittoarr(splittWebserver[splittWeblen - 1], ':');
               splittWeblen = splittWebserver.length;
               if (splittWeblen > 0) {
                  webhost = splittWebserver[0];
                  rdpport = splittWebserver[1];
                  setProtocolandPort();
                  if (usessl) ProxyAdress =
                        MyProxy.prepareProxy(webprotocol
                           + "://"
                           + webhost);
                  OnProxy();
               }
            } else if (splittWeblen > 1 && splittWebserver[splittWeblen - 2].indexOf(":") > -1) {
               splittWebserver = f.splittoarr(splittWebserver[splittWeblen - 2], ':');
               splittWeblen = splittWebserver.length;
               if (splittWeblen > 0) {
                  webhost = splittWebserver[0];
                  rdpport = splittWebserver[1];
                  setProtocolandPort();
                  if (usessl) ProxyAdress =
                        MyProxy.prepareProxy(webprotocol
                           + "://"
                           + webhost);
                  OnProxy();
               }
            } else {
               setProtocolandPort();
               if (usessl) ProxyAdress =
                     MyProxy.prepareProxy("http://www.google.com");
               OnProxy();
            }
            replaceForSameNonSSLPort(false);
            setpercent("20");
            if (usessl) {
               setsshuserpass(RS(null));
               sshport = webport;
               if (getMyParam("sshport").length() > 0) {
                  sshport = getMyParam("sshport");
               }
               if (getMyParam("sslserver").startsWith("SSH:")) {
                  sslserver = getMyParam("sslserver");
               } else {
                  sslserver = "SSH:" + sshport + "::" + webhost + "@" + sshuser + ":" + sshpass;
               }
               String tempproxy;
               tempproxy = getMyParam("proxy");
               if (tempproxy.startsWith("NO:")) {
                  ProxyAdress = "DIRECT";
               } else {
                  if (tempproxy.startsWith("HTTP:") || tempproxy.startsWith("SOCKS:")) {
                     ProxyAdress = tempproxy;
                  }
               }
               setpercent("25");
               getAvailPorts();
            }
            setpercent("30");
            // The same option rewriting as on the Mac, done on the main run string.
            RS(replaceString(RS(null), "-m", "-k"));
            RS(replaceString(RS(null), "-o", "-a"));
            RS(" -z -r sound:local " + RS(null));
            if (useprint) {
               RS(" -n ." + getUnique() + RS(null));
            }
            myExec = getMyParam("myexecute_lin");
            myCommand = getMyParam("commandarch_lin");
         } else if (os.startsWith("Mac")) {
            imac = true;
            // Mac run strings use -n for the host and -t for the port.
            RS(f.fixPW(fixPW, getMyParam("runstring_mac"), 5));
            int servint = myRunString.indexOf("-n ", 0);
            if (servint > -1) {
               webhost = myRunString.substring(servint + 3);
            }
            servint = webhost.indexOf(" ", 0);
            if (servint > -1) {
               webhost = webhost.substring(0, servint);
               setProtocolandPort();
               if (usessl) ProxyAdress =
                     MyProxy.prepareProxy(webprotocol
                        + "://"
                        + webhost);
               OnProxy();
            } else {
               setProtocolandPort();
               if (usessl) ProxyAdress =
                     MyProxy.prepareProxy("http://www.google.com");
               OnProxy();
            }
            servint = myRunString.indexOf("-t ", 0);
            if (servint > -1) {
               rdpport = myRunString.substring(servint + 3);
            }
            servint = rdpport.indexOf(" ", 0);
            if (servint > -1) {
               rdpport = rdpport.substring(0, servint);
            }
            replaceForSameNonSSLPort(false);
            setpercent("20");
            if (usessl) {
               setsshuserpass(RS(null));
               sshport = webport;
               if (getMyParam("sshport").length() > 0) {
                  sshport = getMyParam("sshport");
               }
               if (getMyParam("sslserver").startsWith("SSH:")) {
                  sslserver = getMyParam("sslserver");
               } else {
                  sslserver = "SSH:" + sshport + "::" + webhost + "@" + sshuser + ":" + sshpass;
               }
               String tempproxy;
               tempproxy = getMyParam("proxy");
               if (tempproxy.startsWith("NO:")) {
                  ProxyAdress = "DIRECT";
               } else {
                  if (tempproxy.startsWith("HTTP:") || tempproxy.startsWith("SOCKS:")) {
                     ProxyAdress = tempproxy;
                  }
               }
               setpercent("25");
               getAvailPorts();
            }
            setpercent("30");
            myExec = getMyParam("myexecute_mac");
            myCommand = getMyParam("commandarch_mac");
         } else {
            // Any other system runs the Java client with the same host:port rules as Linux.
            RS(f.fixPW(fixPW, getMyParam("runstring"), 1));
            String[] splittWebserver = f.splittoarr(myRunString, ' ');
            int splittWeblen = splittWebserver.length;
            if (splittWeblen > 0 && splittWebserver[splittWeblen - 1].indexOf(":") > -1) {
               splittWebserver = f.splittoarr(splittWebserver[splittWeblen - 1], ':');
               splittWeblen = splittWebserver.length;
               if (splittWeblen > 0) {
                  webhost = splittWebserver[0];
                  rdpport = splittWebserver[1];
                  setProtocolandPort();
                  if (usessl) ProxyAdress =
                        MyProxy.prepareProxy(webprotocol
                           + "://"
                           + webhost);
                  OnProxy();
               }
            } else if (splittWeblen > 1 && splittWebserver[splittWeblen - 2].indexOf(":") > -1) {
               splittWebserver = f.splittoarr(splittWebserver[splittWeblen - 2], ':');
               splittWeblen = splittWebserver.length;
               if (splittWeblen > 0) {
                  webhost = splittWebserver[0];
                  rdpport = splittWebserver[1];
                  setProtocolandPort();
                  if (usessl) ProxyAdress =
                        MyProxy.prepareProxy(webprotocol
                           + "://"
                           + webhost);
               }
               OnProxy();
            } else {
               setProtocolandPort();
               if (usessl) ProxyAdress =
                     MyProxy.prepareProxy("http://www.google.com");
               OnProxy();
            }
            // Only this branch passes true, so only the Java client can get -A yes.
            replaceForSameNonSSLPort(true);
            setpercent("20");
            if (usessl) {
               setsshuserpass(RS(null));
               sshport = webport;
               if (getMyParam("sshport").length() > 0) {
                  sshport = getMyParam("sshport");
               }
               if (getMyParam("sslserver").startsWith("SSH:")) {
                  sslserver = getMyParam("sslserver");
               } else {
                  sslserver = "SSH:" + sshport + "::" + webhost + "@" + sshuser + ":" + sshpass;
               }
               String tempproxy;
               tempproxy = getMyParam("proxy");
               if (tempproxy.startsWith("NO:")) {
                  ProxyAdress = "DIRECT";
               } else {
                  if (tempproxy.startsWith("HTTP:") || tempproxy.startsWith("SOCKS:")) {
                     ProxyAdress = tempproxy;
                  }
               }
               setpercent("25");
               getAvailPorts();
            }
            setpercent("30");
            // The print marker -n . with the unique id goes first.
            if (useprint) {
               RS("-n ." + getUnique() + " " + RS(null));
            }
            myExec = getMyParam("myexecute");
            myCommand = getMyParam("commandarch");
            // The client jar matches the running Java version; anything not starting with 1.1, 1.2
            // or 1.3 gets JWTS4.jar.
            if (javaversion.startsWith("1.1")) {
               myCommand = "JWTS1.jar;" + myCommand;
            } else if (javaversion.startsWith("1.2")) {
               myCommand = "JWTS2.jar;" + myCommand;
            } else if (javaversion.startsWith("1.3")) {
               myCommand = "JWTS3.jar;" + myCommand;
            } else {
               myCommand = "JWTS4.jar;" + myCommand;
            }
         }
         myPath = getMyParam("mypath");
         cmdexe = getMyParam("cmdexe");
         setpercent("35");
      } else { // you are runnig this as MAIN JAVA application , otherwise it's applet
         // Run as an application, fixed test settings are used instead of applet parameters.
         RS("-g 800x600 localhost:2222");
         myCommand = "";
         myPath = "Javaclient";
         myExec = "java";
         pathfrom = "java/";
      }
      // Each /-separated part of mypath is created under the home folder in turn; a/b creates the
      // folders a and then a/b, and myPath ends with a separator.
      String[] splittPath = f.splittoarr(myPath, '/');
      int splittPathlen = splittPath.length;
      myPath = "";
      String Pathtemp = USERPROFILE;
      for (int i = 0; i < splittPathlen; i++) {
         myPath += splittPath[i];

         createHomeDir(Pathtemp + S + myPath);
         myPath += S;

      }
      setpercent("40");
      File fnew = null;
      String codebase = codebased;
      String filetoexec;
      if (os.startsWith("Win")) {
         outputready = false;
         clientused = 1;
         // replaceForSSL also calls crm, so runnum is new before it goes into -passoption.
         replaceForSSL();
         // The Windows client gets the start path after -passoption, and the raw app name after
         // -apppath.
         if (oldrun) {
            RS(RS(null) + " -passoption " + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + replaceString(apptostart, " ", "%sep%"));
         }
         if (apptostart.length() > 0) {
            RS(RS(null) + " -apppath " + apptostart);
         }
         // With cmdexe=yes the run string gets a closing quote to match the quoted executable
         // path; values other than yes and no start nothing and leave outputready false.
         if (cmdexe.equalsIgnoreCase("yes") == true) {
            RS(RS(null) + "\"");
            setpercent("50");
            // The string and array modes build the same command here.
            if (parammode.equalsIgnoreCase("string")) {
               outputready = false;
               if (useprint || usessl) startWebPrint(false);
               boolean ready = waitForReadyState();
               setpercent("90");
               String[] cmdcmd = {
                  "cmd.exe",
                  "/C",
                  "\"\"" + USERPROFILE + S + myPath + myExec + "\"",
                  repspace(RS(null))
               };
               // The client starts only when waitForReadyState saw no tunnel error.
               if (ready) {
                  jw.s(sendcheck);
                  execCmd(cmdcmd, false, true);
               }
               setpercent("100");
               outputready = true;
            } else if (parammode.equalsIgnoreCase("array")) {
               outputready = false;
               if (useprint || usessl) startWebPrint(false);
               boolean ready = waitForReadyState();
               setpercent("90");
               String[] cmdcmd = {
                  "cmd.exe",
                  "/C",
                  "\"\"" + USERPROFILE + S + myPath + myExec + "\"",
                  repspace(RS(null))
               };
               String[] concatedcmd = cmdcmd;
               if (ready) {
                  jw.s(sendcheck);
                  execCmd(concatedcmd, false, true);
               }
               setpercent("100");
               outputready = true;
            }
         } else if (cmdexe.equalsIgnoreCase("no") == true) {
            setpercent("50");
            if (parammode.equalsIgnoreCase("string")) {
               outputready = false;
               if (useprint || usessl) startWebPrint(false);
               boolean ready = waitForReadyState();
               setpercent("90");
               String[] cmdcmd = {
                  USERPROFILE + S + myPath + myExec,
                  repspace(RS(null))
               };
               if (ready) {
                  jw.s(sendcheck);
                  execCmd(cmdcmd, false, true);
               }
               setpercent("100");
               outputready = true;
            } else if (parammode.equalsIgnoreCase("array")) {
               outputready = false;
               if (useprint || usessl) startWebPrint(false);
               boolean ready = waitForReadyState();
               setpercent("90");
               String[] cmdcmd = {
                  USERPROFILE + S + myPath + myExec,
                  repspace(RS(null))
               };
               String[] concatedcmd = cmdcmd;
               if (ready) {
                  jw.s(sendcheck);
                  execCmd(concatedcmd, false, true);
               }
               setpercent("100");
               outputready = true;
            }
         }
      } else if (os.startsWith("Lin")) {
         // Linux runs a packed client unpacked under the user's folder.
         clientused = 2;
         outputready = false;
         replaceForSSL();
         setpercent("50");
         if (useprint || usessl) startWebPrint(false);
         boolean ready = waitForReadyState();
         setpercent("90");
         filetoexec = USERPROFILE + S + myPath + "rdesktop" + S + myExec;
         File ftest = new File(filetoexec);
         // Unpacks rdesktop.tar, then unzips lin171.zip into /, when the binary is missing or
         // renew is set; both steps wait for their process.
         if (ftest.exists() == false || renew == true) {
            System.out.println("Linux client gets installed!");
            String[] cmdent = {
               "/bin/sh",
               "-c",
               "tar -C " + USERPROFILE + S + myPath + " -xf " + USERPROFILE + S + myPath + "rdesktop.tar"
            };
            execCmd(cmdent, true, true);
            try {
               Thread.sleep(500);
            } catch (Exception e) {}
            cmdent = new String[] {
               "/bin/sh",
               "-c",
               "unzip -o -d / " + USERPROFILE + S + myPath + "lin171.zip"
            };
            execCmd(cmdent, true, true);
         }
         // Seamless markers work as on the Mac; without seamless, an app uses the -n , marker and
         // the start path goes after -s without -A.
         String torunapp = "";
         if (seamless == true && apptostart.length() < 1) {
            RS(replaceString(RS(null), "-n .", "-n *"));
            RS(replaceString(RS(null), " -f ", " "));
            if (myRunString.indexOf("-n *") < 0) {
               RS(" -n *" + uniquehash + " " + RS(null));
            }
            if (oldrun) {
               torunapp = " -A -s \"" + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + "\"";
            }
         } else if (seamless == true && apptostart.length() > 1) {
            RS(replaceString(RS(null), "-n .", "-n :"));
            RS(replaceString(RS(null), " -f ", " "));
            if (myRunString.indexOf("-n :") < 0) {
               RS(" -n :" + uniquehash + " " + RS(null));
            }
            if (oldrun) {
               torunapp = " -A -s \"" + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + replaceString(apptostart, " ", "%sep%") + "\"";
            }
         } else {
            if (apptostart.length() > 1) {
               RS(replaceString(RS(null), "-n .", "-n ,"));
               if (myRunString.indexOf("-n ,") < 0) {
                  RS(" -n ," + uniquehash + " " + RS(null));
               }
            }
            if (oldrun) {
               torunapp = " -s \"" + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + replaceString(apptostart, " ", "%sep%") + "\"";
            }
         }
         RS(torunapp + repspace(RS(null)));
         // A binary under /var/tmp is preferred over the copy in the user's folder.
         filetoexec = "/var/tmp/rdesktop/bin/rdesktop";
         if (new File(filetoexec).exists() == false) {
            filetoexec = USERPROFILE + S + myPath + "rdesktop" + S + myExec;
         }
         String[] cmdcmd = {
            "/bin/sh",
            "-c",
            filetoexec + RS(null)
         };
         // execCMDoutLin returns at once and drains the client's output in the background.
         if (ready) {
            jw.s(sendcheck);
            execCMDoutLin(cmdcmd, false, true);
         }
         setpercent("100");
         outputready = true;
      } else if (os.startsWith("Mac")) {
         // The Mac path hands the run string, split at spaces, to RunMacRemoteDesktopConnection.
         clientused = 3;
         outputready = false;
         replaceForSSL();
         arrMyString = f.splittoarr(myRunString, ' ');
         setpercent("50");
         RunMacRemoteDesktopConnection(arrMyString, "/Applications/Remote Desktop Connection.app/Contents/MacOS/");
         setpercent("100");
         outputready = true;
      } else {
         // inside=yes without full-screen -f hands the launch to the page instead of starting a
         // process.
         if (getMyParam("inside").equalsIgnoreCase("yes") && myRunString.indexOf(" -f ") == -1) javainsidebrowseryes = true;
         clientused = 4;
         outputready = false;
         replaceForSSL();
         // An app uses the -n , marker and no app uses -n .; a pair is added with the unique hash
         // when neither marker is present.
         if (apptostart.length() > 1) {
            RS(replaceString(RS(null), "-n .", "-n ,"));
            if (myRunString.indexOf("-n ,") < 0) {
               RS(" -n ," + uniquehash + " " + RS(null));
            }
         } else {
            if (myRunString.indexOf("-n .") < 0) {
               RS(" -n ." + uniquehash + " " + RS(null));
            }
         }
         // The start path after -s includes a trailing space and is dropped completely when oldrun
         // is false.
         String torunapp = "-s " + defshell + "+unique:" + uniquehash + "%sep%+apppath+" + runnum + "+" + replaceString(apptostart, " ", "%sep%") + " ";
         if (oldrun == false) {
            torunapp = "";
         }
         String javainsbrow = torunapp + RS(null);
         RS(torunapp + RS(null));
         setpercent("50");
         if (useprint || usessl) {
            startWebPrint(false);
         }
         boolean ready = waitForReadyState();
         setpercent("90");
         String[] cmdcmd,
         cmdcmdclean;
         if (ready) {
            // The page gets mainfolder|args#print jar;classpath, with the sub-path added to the
            // host token by fixJavaTai.
            javainsidebrowser = mainfolder +
               "|" +
               fixJavaTai(javainsbrow) +
               "#" +
               getpdfprintpath() +
               getS() +
               "tswebplus.jar;" +
               myCommandnew;
            try {
               // Backslashes are doubled because invokeJS puts the text inside a script string.
               invokeJS("setjavainside", replaceString(javainsidebrowser, "\\", "\\\\"));
            } catch (Exception e) {}
         }
         cmdcmdclean = new String[] {
            myJava + S + "bin" + S + myExec + " -classpath \"" + myCommandnewlin + "\" tsplus_net.tsweb.juergenwagner.Rdesktop " + RS(null)
         };
         cmdcmd = new String[] {
            "/bin/sh",
            "-c",
            myJava + S + "bin" + S + myExec + " -classpath \"" + myCommandnewlin + "\" tsplus_net.tsweb.juergenwagner.Rdesktop " + RS(null)
         };
         if (ready) {
            // When running inside the page no process is started here.
            if (javainsidebrowseryes == false) {

               File testSH = new File("/bin/sh");
               if (testSH.exists()) {
                  executeme(cmdcmd, false, true);
               } else {
                  executeme(cmdcmdclean, false, true);
               }
            }
         }
         setpercent("100");
         outputready = true;
      }
   }

   /**
    * Reports a bad credential to the page, resets the progress, shows an alert, then throws in the
    * page so the rest of its script stops.
    */
   public void therr() {
      setlasterror("Invalid credential!");
      setpercent("0");
      invk("eval", "alert('Invalid credential!');");
      invk("eval", "throw new Error('STOP SCRIPT');");
   }

   /**
    * With SSL it polls the tunnel URL until it answers; then it downloads the client files and
    * writes the app entry. Returns false only when the tunnel wrote an error file for this run.
    */
   public boolean waitForReadyState() {
      errorssh = false;
      setdownloading(true);
      String getpathfrom;
      if (usessl) {
         System.out.println("SSL GETS USED");
         getpathfrom = getMyParam("pathfrom");
         /*
          *
          * Now we need to wait till the SSH tunnel is created
          *
          */
         File ferror = new File(pdfprintpath + S + "errors" + S + runnum + ".err");
         // 150 checks two seconds apart, about five minutes; running out of checks without an
         // error file still returns true.
         int maxwait = 150;
         int akt = 0;
         boolean gotit = false;
         gotit = checkPorturl(webprotocol_local + "://" + "localhost:" + ssh_http + fixBase(codebased_path) + getpathfrom + "img/port.bin");
         while (gotit == false && akt < maxwait) {
            // The tunnel helper reports failure with errors/<runnum>.err, which stops the wait.
            if (ferror.exists() == true) {
               errorssh = true;
               break;
            }
            akt++;
            try {
               Thread.sleep(2000);
            } catch (InterruptedException e) {}
            gotit = checkPorturl(webprotocol_local + "://" + "localhost:" + ssh_http + fixBase(codebased_path) + getpathfrom + "img/port.bin");
         }
      }
      // Client files are fetched only after the tunnel is up, since with SSL they are downloaded
      // through it.
      setpercent("88");
      startClientDownload();
      setdownloading(false);
      stApp();
      return(!errorssh);
   }

   /**
    * With force false an existing file is kept and true is returned; otherwise the bytes replace
    * the file, and false means an I/O error.
    */
   public synchronized boolean writeResource(String name, ByteArrayOutputStream mybyteArray, boolean force) {
      try {
         File f = new File(name);
         if (!force && f.exists()) {
            return true;
         }
         OutputStream myoutputStream = new FileOutputStream(name);
         mybyteArray.writeTo(myoutputStream);
         myoutputStream.flush();
         myoutputStream.close();
      } catch (IOException e) {
         return false;
      }
      return true;
   }

   /**
    * Runs the support downloads in order: clear the downloaded flag, save the print option, get
    * SSL files, get the print jar, set the flag; startWebPrint waits on that flag.
    */
   class startParallelDownloadsThread implements Runnable {

      public void run() {
         setdownloaded(false);
         setPrint(null);
         startSslDownload();
         startWebPrintDownload();
         setdownloaded(true);
      }
   }

   /**
    * Action for doPrivileged that only returns the object given to its constructor.
    */
   public class MyA implements PrivilegedAction {
      Object w;
      public MyA(Object w) {
         this.w = w;
      }
      public Object run() {
         return w;
      }
   }
}
