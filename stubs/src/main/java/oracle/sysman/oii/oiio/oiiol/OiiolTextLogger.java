// Stand-in for the installer host, which is not on these machines: the install log, written to standard error.
package oracle.sysman.oii.oiio.oiiol;

public class OiiolTextLogger {
    public static void appendText(String text) {
        System.err.println(text);
    }
}
