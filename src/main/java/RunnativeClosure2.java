/*
 * Runs on its own thread, passing each output line of a Process to the owner's errToFile with a
 * "runnative: " prefix. END, or a line with Exception but without "Filter problem", closes the
 * reader, so the next readLine throws IOException and run ends in the catch. The interrupted flag
 * leaves the final close for when output simply runs out.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/* Reads the process output: tracks the percentage, logs each line and
   records the last error line */
final class RunnativeClosure2 extends Thread {
    private final runnative owner;
    private final Process ppp;
    RunnativeClosure2(Process ppp, runnative owner) {
        this.ppp = ppp;
        this.owner = owner;
    }

    public void run() {
        String readData = "";
        BufferedReader outStream = new BufferedReader(new InputStreamReader(ppp.getInputStream()));
        try {
            boolean interrupted=false;
            while (( readData = outStream.readLine()) != null) {
                try { Thread.sleep(10); } catch (Exception   e1) {  }

             if (readData.indexOf("PERCENTAGE") > -1) {
                 // The number is read from index 11, e.g. "PERCENTAGE 42" gives 42, and the
                 // owner's percent is only ever raised.
                 if (Integer.parseInt(owner.getpercent()) <
                           Integer.parseInt(readData.substring(11)) ) {
                         owner.setpercent(readData.substring(11)) ; 
                 }
                // Blanking the line keeps it from matching the stop checks below.
                readData="";
              }
           owner.errToFile("runnative: " + readData);
           if ( readData.equalsIgnoreCase("END")) {
                interrupted = true;
                outStream.close();  
            } else if (readData.indexOf("Exception") > -1 && readData.indexOf("Filter problem") < 0 ) {
                owner.setlasterror(readData);
                interrupted=true;
                outStream.close();
            } 
            }
                 if (!interrupted) {
			outStream.close();
                } 
         } catch (IOException ioe) {
        
           } 

    }
}
