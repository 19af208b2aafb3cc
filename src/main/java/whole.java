/**
 * Static state shared across the program: three boolean flags and a version string.
 */
class whole {

    public static boolean iamlocking=false;

    public static String version = "12.37"; 
    public static boolean downloadedalreadyssl = false; 
    public static boolean downloadedalreadyprint = false; 
}
