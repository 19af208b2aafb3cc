import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Checks whether the print lock file is held by another process.
 */
public class T {
    static String S = System.getProperty("file.separator");
    static String myJava = System.getProperty("java.home");
    static String USERPROFILE = System.getProperty("user.home");
    static String pdfprintpath = USERPROFILE + S + "TsWebPrint";

    static String tempPdfPath = pdfprintpath + S + "temp";
    static String filelocked = pdfprintpath + S + "lock.ack";

    static boolean runme = true;
	public static int fileislocked = 0;

    /**
     * Tries to lock the lock file.
     *
     * @return 1 if the file is locked elsewhere, otherwise 0
     */
    public static int main(String[] args) throws Exception {
        File f = new File(filelocked);
        if (!f.exists()) {
            f.createNewFile();
        }
        FileChannel fc1 = (new FileOutputStream(filelocked)).getChannel();
        FileLock fcl1 = fc1.tryLock();
        if (fcl1 != null) {
            fcl1.release();
            fc1.close();
			fileislocked = 0;
        } else {
            fc1.close();
			fileislocked = 1;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException ie) { }
    return fileislocked;
    }
}
