// Stand-in for the installer host, which is not on these machines: the result of a rule.
package oracle.sysman.oip.oipc.oipcr;

public interface OipcrIResult {
    /** 1 passed, 2 failed, 3 not executed. */
    int getResult();
}
