/*
 * Fails the install when the ORACLE_HOME chosen in the session is a home that an ASM instance runs
 * from, and passes otherwise. The single static method reads ORACLE_HOME from the sessioncontext
 * knowledge source and passes it as the orahome_path input to a GetASMOHAndSID query. It then
 * scans the homes that query returns for an exact match. An InstallException from the query yields
 * a not-executed result whose message key is that exception's own error code; other errors and a
 * null engine also end as not executed.
 */
package oracle.install.prereqs.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.install.prereqs.util.GetASMOHAndSID;
import oracle.install.prereqs.util.InstallException;
import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiis.OiisVariable;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipcr.OipcrExecuteRuleException;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

/**
 * Checks for an install into the Oracle Home from which ASM is running.
 *
 */
public class InplaceInstallChecks {
    /**
     * <p>Checks whether the chosen Oracle Home corresponds to the Oracle Home from which the ASM is
     * running.
     * If yes, we return FAILED. Else, we return PASSED.
     * </P>
     *
     * @param  oRulesEngine the rules engine to be used
     * @param  sRefFile the reference file passed
     *
     * @return a oracle.sysman.oip.oipc.oipcr.OipcrIResult object representing
     * the result after the call.
     *
     * @see oracle.sysman.oip.oipc.oipcr.OipcrResult
     *
     */
    public static OipcrIResult checkASMInstanceExists(OipcrIRulesEngine oRulesEngine, String sRefFile) {
        // Replaced on every path before the final return.
        OipcrIResult oResult = OipcrResult.NOT_EXECUTED_RESULT;
        List oResDetails = new ArrayList(1);
        OipcrIResult oRes;


        if (oRulesEngine != null) {
            try {
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource(
                        "sessioncontext");
                OiisVariable oVar = oContext.getVariable("ORACLE_HOME");
                String sOracleHome = (String) oVar.getValue();
                OiiolTextLogger.appendText("Inspecting the Chosen Oracle Home..... :" + sOracleHome);
                boolean b_inplaceflag = false;
                // The query takes its inputs as a Vector of OiilActionInputElement name and value
                // pairs; only orahome_path is supplied.
                Vector sInputs = new Vector();
                GetASMOHAndSID gp = new GetASMOHAndSID();
                sInputs.addElement(new OiilActionInputElement("orahome_path", sOracleHome));

                // The result is read as home and SID pairs stepped by two, and the comparison
                // below uses the even slots, which hold the homes.
                String sAsmHome[] = (String[]) gp.performQuery(sInputs);
                OiiolTextLogger.appendText("sAsmHome variable is:" + sAsmHome);
                // A null query result leaves the flag false, so the rule passes.
                if (sAsmHome != null) {
                    for (int i = 0; i < sAsmHome.length; i = i + 2) {
                        OiiolTextLogger.appendText("sAsmHome[" + i + "]:" + sAsmHome[i]);
                        // The comparison is exact and case-sensitive, so /u01/app/db1 does not
                        // match /u01/app/db1/; the loop keeps going after a match, but nothing
                        // resets the flag to false.
                        if (sAsmHome[i] != null && sAsmHome[i].equals(sOracleHome)) {
                            b_inplaceflag = true;
                        }
                    }
                }
                OiiolTextLogger.appendText("b_inplaceflag is :" + b_inplaceflag);
                // Neither outcome carries a message in its detail, only the result state.
                if (b_inplaceflag)
                    oRes = OipcrResult.FAILED_RESULT;
                else
                    oRes = OipcrResult.PASSED_RESULT;
                oResDetails.add(new OipcrResultDetails(null, null, oRes));
                oResult = new OipcrResult(oResDetails);
                OiiolTextLogger.appendText("ORes final:" + oRes.getResult());

            } catch (InstallException iexcep) {
                // Unlike the Throwable handler, this one takes the message key from the
                // exception's error code, and it returns directly after logging its own separator.
                oResDetails = new ArrayList();
                oRes = OipcrResult.NOT_EXECUTED_RESULT;
                String[] args = {
                    ":" + iexcep.getExceptionString()
                };

                String actualValue = OiixResourceBundle.getString(prereqResBundle, iexcep.getErrorCode(), args);
                OiiolTextLogger.appendText("actual value:" + actualValue);
                OipcrResultDetails oResData = new OipcrResultDetails(
                        actualValue, null, oRes);
                oResDetails.add(oResData);

                oResult = new OipcrResult(oResDetails);
                OiiolTextLogger.appendText("*****************************");
                return oResult;

            } catch (OipckUnknownKnowledgeSourceException e) {
                // These three handlers only set the result and fall through to the separator log
                // and return at the end of the method.
                oResult = OipcrResult.getNotExecutedResult(e);
            } catch (OipckKnowledgeSourceException e) {
                oResult = OipcrResult.getNotExecutedResult(e);
            } catch (OipckUnknownBuilderException e) {
                oResult = OipcrResult.getNotExecutedResult(e);
            } catch (Throwable t) {
                // Any other error becomes not executed with key 10000, whose argument is the
                // exception text prefixed by a colon.
                oResDetails = new ArrayList();
                /* We are catching throwable here since the rule needs to
                 * be resilient even if some uncaught errors are thrown */
                InstallException excep = new InstallException(t);
                oRes = OipcrResult.NOT_EXECUTED_RESULT;
                String[] args = {
                    ":" + excep.getExceptionString()
                };
                OiiolTextLogger.appendText("Error in Throwable FINAL:" + args[0]);
                String actualValue = OiixResourceBundle.getString(prereqResBundle, "10000", args);
                OiiolTextLogger.appendText("actual value:" + actualValue);
                OipcrResultDetails oResData = new OipcrResultDetails(
                        actualValue, null, oRes);
                oResDetails.add(oResData);
                oResult = new OipcrResult(oResDetails);
                OiiolTextLogger.appendText("*****************************");
                return oResult;
            }
        } else // MRE-Null
        {
            // Without a rules engine the rule is not executed, with message OUI-15042 from the
            // rules runtime bundle.
            oResult = OipcrResult.getNotExecutedResult(
                    new OipcrExecuteRuleException("OUI-15042",
                            OiixResourceBundle.getString(
                                    "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes",
                                    "OUI-15042")));
        }
        // Reached by the success path, the three knowledge-source handlers and the null-engine
        // branch; the other two handlers log their own separator and return early.
        OiiolTextLogger.appendText("*****************************");
        return oResult;
    }

    /**
     * Resource bundle.
     */
    private static final String prereqResBundle =
            "oracle.install.prereqs.resources.PrereqRes";

}
