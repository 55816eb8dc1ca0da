// Stand-in for the installer host, which is not on these machines: a result made of details, whose status is the worst of theirs.
package oracle.sysman.oip.oipc.oipcr;

import java.util.ArrayList;
import java.util.List;

public class OipcrResult implements OipcrIResult {
    public static final OipcrResult PASSED_RESULT = new OipcrResult(1);
    public static final OipcrResult FAILED_RESULT = new OipcrResult(2);
    public static final OipcrResult NOT_EXECUTED_RESULT = new OipcrResult(3);

    private final int result;
    private final List details;

    private OipcrResult(int result) {
        this.result = result;
        this.details = new ArrayList();
    }

    /** Failed when a detail failed, else not executed when one was not executed, else passed. */
    public OipcrResult(List details) {
        int worst = 1;
        for (Object detail : details) {
            int status = ((OipcrResultDetails) detail).getResult().getResult();
            if (status == 2 || (status == 3 && worst == 1))
                worst = status;
        }
        this.result = worst;
        this.details = details;
    }

    public static OipcrResult getNotExecutedResult(Exception e) {
        List details = new ArrayList();
        details.add(new OipcrResultDetails(e.getMessage(), null, NOT_EXECUTED_RESULT));
        return new OipcrResult(details);
    }

    public int getResult() {
        return result;
    }

    public List getDetails() {
        return details;
    }
}
