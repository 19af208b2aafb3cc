/*
 * Opens a reader on a Process's standard output and closes it at once on its own thread,
 * discarding any output and ignoring close failures.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class RunnativeClosure3  extends Thread {
    private final Process ppp;
    RunnativeClosure3(Process ppp) {
        this.ppp = ppp;
    }

    public void run() {
        String readData = "";
        BufferedReader os = new BufferedReader(new InputStreamReader(ppp.getInputStream()));
        try {
             os.close();
        } catch (IOException ioe) {
        }
    }
}
