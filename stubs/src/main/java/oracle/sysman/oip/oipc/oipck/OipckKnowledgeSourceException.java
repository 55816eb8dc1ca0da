// Stand-in for the installer host, which is not on these machines: a knowledge source that cannot be had.
package oracle.sysman.oip.oipc.oipck;

public class OipckKnowledgeSourceException extends Exception {
    public OipckKnowledgeSourceException(String message) {
        super(message);
    }
}
