/*
 * Drains a Process's standard output on its own thread, forwarding each ordinary line to the
 * owner's errToFile with a "runjava: " prefix. The first line also starts one daemon timer thread
 * that shares the same reader. Whichever closes the reader first makes the next read throw: the
 * loop does so on a stop line, the timer after its wait. Run then ends quietly in its catch
 * blocks.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/* Logs the output of the process and closes the stream on END or on an
   exception line; the stream is also closed 30 seconds after the first line */
final class RunnativeClosure extends Thread {
    private final runnative owner;
    private final Process ppp;
    boolean sted;
    RunnativeClosure(Process ppp, runnative owner) {
        this.ppp = ppp;
        this.owner = owner;
        sted = false;
    }

    public void run() {
        String readData = "";

        BufferedReader outStream = new BufferedReader(new InputStreamReader(ppp.getInputStream()));
        try {
            while ((readData = outStream.readLine()) != null) {
                try { Thread.sleep(10); } catch (Exception   e1) {  }
                startOutstreamClose(outStream);
                
                // && binds tighter than ||, so END stops on its own, while an Exception line stops
                // only when it lacks "Filter problem"; any other line is logged.
                if ( readData.equalsIgnoreCase("END") || readData.indexOf("Exception") > -1 && readData.indexOf("Filter problem") < 0 ) {
		     outStream.close();
                     // The next readLine on null throws NullPointerException, which the catch
                     // below absorbs; the timer keeps its own reference.
                     outStream = null;
                } else {
                        owner.errToFile("runjava: " + readData);
            }
        }
        } catch (IOException ioe) {
        } catch (Exception e) { }

    }

        /**
         * Called for every line; the sted flag makes each call after the first return at once.
         */
        void startOutstreamClose(BufferedReader outstr ) {
            if (sted) {
                return;
            } else {
                sted = true;
            }
            startOutstreamCloseThread  output1 = new startOutstreamCloseThread(outstr);
            Thread output = new Thread( output1);

            output.setDaemon(true);
            output.setPriority(Thread.MIN_PRIORITY);
            output.start();
        }

        class startOutstreamCloseThread implements Runnable {
            BufferedReader outstr;

            startOutstreamCloseThread(BufferedReader outstr) {
              this.outstr = outstr;
            }

                public void run() {
                    try { Thread.sleep(30000); } catch (InterruptedException  ie) { }
                    try {
                      if (outstr != null) {
                           outstr.close();
                          outstr = null;
                      }
                    } catch (IOException  ie1) {}
                    catch (Exception   e1) { }
               }
        }



   }
