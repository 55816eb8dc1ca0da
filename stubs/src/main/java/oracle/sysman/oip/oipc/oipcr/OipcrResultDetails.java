// Stand-in for the installer host, which is not on these machines: one detail of a result: its text (a String or a StringBuffer) and its status;
// the expected value is not kept.
package oracle.sysman.oip.oipc.oipcr;

public class OipcrResultDetails {
    private final Object actualValue;
    private final OipcrIResult result;

    public OipcrResultDetails(Object actualValue, Object expectedValue, OipcrIResult result) {
        this.actualValue = actualValue;
        this.result = result;
    }

    public Object getActualValue() {
        return actualValue;
    }

    public OipcrIResult getResult() {
        return result;
    }
}
