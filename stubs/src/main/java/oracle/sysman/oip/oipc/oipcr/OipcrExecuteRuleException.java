// Stand-in for the installer host, which is not on these machines: a rule that could not be run.
package oracle.sysman.oip.oipc.oipcr;

public class OipcrExecuteRuleException extends Exception {
    public OipcrExecuteRuleException(String id, String message) {
        super(id + ": " + message);
    }
}
