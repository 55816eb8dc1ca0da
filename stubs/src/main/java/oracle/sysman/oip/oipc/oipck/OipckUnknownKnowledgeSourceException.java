// Stand-in for the installer host, which is not on these machines: a knowledge source name that the engine does not serve.
package oracle.sysman.oip.oipc.oipck;

public class OipckUnknownKnowledgeSourceException extends OipckKnowledgeSourceException {
    public OipckUnknownKnowledgeSourceException(String name) {
        super("Unknown knowledge source: " + name);
    }
}
