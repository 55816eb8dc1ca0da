/*
 * Implements a prerequisite rule that reads the login shell from $SHELL and compares its
 * process-count and open-file limits with fixed minimums. For sh, ksh and bash it runs four ulimit
 * queries; for csh, tcsh and zsh it runs two "limit -h" queries; any other shell leaves the rule
 * NOT_EXECUTED. Each query appends a pass or fail marker and a labelled value to one message
 * buffer, and the result turns FAILED when any limit is below its minimum. The buffer and result
 * are wrapped into a single detail at the end, and every caught exception reaches that step too.
 */
package oracle.install.prereqs.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.install.prereqs.util.InstallException;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipch.OipchHost;
import oracle.sysman.oip.oipc.oipch.OipchOS;
import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipcr.OipcrExecuteRuleException;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

public class ShellLimitChecks {
	public ShellLimitChecks()
    {
    }
	public static OipcrIResult CheckShellLimits(OipcrIRulesEngine oRulesEngine, String sRefFile) {
		// Minimums are indexed like the ulimit commands below: 16384 hard processes, 65536 hard
		// files, 2047 soft processes and 1024 soft files. The csh branch uses only the first two.
		int[] RECOMMENDED_LIMITS            = {16384, 65536, 2047, 1024};
		// Labels are aligned by index with RECOMMENDED_LIMITS, which is why key 10035 comes before
		// 10034.
		String[] RECOMMENDED_ULIMITS_DESCR  = {OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10033", new String[]{}),
												OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10035", new String[]{}),
												OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10034", new String[]{}),
												OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10036", new String[]{})};
		// Labels for the two hard limits that the csh, tcsh and zsh branch checks.
		String[] RECOMMENDED_LIMITS_DESCR   = {OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10037", new String[]{}),
												OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10038", new String[]{})};

        OipcrIResult oResult                  = OipcrResult.NOT_EXECUTED_RESULT;
        OipcrIResult oRes                     = OipcrResult.NOT_EXECUTED_RESULT;
        // The buffer opens with heading 10039, and each checked limit is appended after it.
        StringBuffer actualResult             = new StringBuffer(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10039", new String[]{}));
        List oResDetails = new ArrayList(1);
        
        if(oRulesEngine != null) {
            try
            {
                OipchHost oHost                 = (OipchHost)oRulesEngine.getKnowledgeSource("host");
                oHost.getSystem();
                OipchOS oOperatingSystem        = oHost.getOS();
                oOperatingSystem.getPlatformID();
                OiisVariableOwner oContext      = (OiisVariableOwner)oRulesEngine.getKnowledgeSource("sessioncontext"); 
                BufferedReader bfr              = null;
                String shell = "";
                // Runs /bin/sh to print $SHELL and reads only the first output line. An unset
                // SHELL prints an empty line, which matches no branch and gives message 10042.
                String[] cmd                    = {"/bin/sh", "-c", "echo $SHELL"};
                bfr                             = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(cmd).getInputStream()));
                shell                           = bfr.readLine();
                bfr.close();

                OiiolTextLogger.appendText("Current Shell is: " + shell);

                // Paths are matched exactly, so a shell such as /usr/bin/bash goes to the
                // not-executed branch.
                if(shell.equalsIgnoreCase("/bin/ksh") || shell.equalsIgnoreCase("/bin/bash") || shell.equalsIgnoreCase("/bin/sh"))
                {   // check the SH, KSH or BASH ulimits
                    String ulimit_cmd_arr[][]  = null;
                    char flag_for_maxproc = 'p';
                    int[] shell_limits_arr    = null;
                    
                    // ksh, sh and bash all report the process limit through "ulimit -u" ("-p" is
                    // the pipe size).
                    if(shell.equalsIgnoreCase("/bin/ksh"))
                    {
                        flag_for_maxproc = 'u';
                    }
                    else
                    {
                        flag_for_maxproc = 'u';
                    }
                    // -H asks for hard limits and -S for soft ones; 'u' selects processes and 'n'
                    // open files. The order must match RECOMMENDED_LIMITS.
                    ulimit_cmd_arr    = new String[][]  {{shell, "-c","ulimit -H" + flag_for_maxproc},
                                                    {shell, "-c","ulimit -Hn"},
                                                    {shell, "-c", "ulimit -S" + flag_for_maxproc},
                                                    {shell, "-c","ulimit -Sn"}
                                                   };

                    shell_limits_arr  = new int [ulimit_cmd_arr.length];
                    
                    
                    for(int i=0; i < ulimit_cmd_arr.length; i++)
                    {
                        bfr                 = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(ulimit_cmd_arr[i]).getInputStream()));
                        // The first output line must be a plain integer or "unlimited", which
                        // reaches any minimum. Other output is caught below as a general failure
                        // with message 10000.
                        String limit          = bfr.readLine();
                        bfr.close();
                        // "unlimited" becomes Integer.MAX_VALUE, so it passes every minimum.
                        shell_limits_arr[i]   = "unlimited".equals(limit) ? Integer.MAX_VALUE : Integer.parseInt(limit);
                        OiiolTextLogger.appendText("Result of '" + ulimit_cmd_arr[i][2] + "': " + limit);
                        // For example, a hard file limit of 4096 is below 65536, so the rule fails
                        // and the buffer gets marker 10041 followed by the label and ": 4096".
                        if(shell_limits_arr[i] < RECOMMENDED_LIMITS[i])
                        {
                            oRes = OipcrResult.FAILED_RESULT;
                            actualResult.append(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10041", new String[]{}));
                        }
                        else
                        {
                            if(oRes.getResult() == 3)
                            {
                                oRes = OipcrResult.PASSED_RESULT;
                            }
                            // Pass marker 10040 is followed by the same label-and-value text as a
                            // failure.
                            actualResult.append(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10040", new String[]{}));
                            
                        }
                        
                        /* next line format is  ulimit..<message>:<value>.*/
                        actualResult.append(RECOMMENDED_ULIMITS_DESCR[i] + ": " + limit);
                    } // for all commands
                }
                else if(shell.equalsIgnoreCase("/bin/csh") || shell.equalsIgnoreCase("/bin/tcsh") || shell.equalsIgnoreCase("/bin/zsh"))
                {   // check the csh, tcsh or zsh limits
                    // For csh, tcsh and zsh, "limit -h" prints a name followed by the hard
                    // value, and the last space-separated token is taken as the value. For
                    // example, "maxproc 16384" gives 16384. These are compared against
                    // RECOMMENDED_LIMITS[0] and [1].
                    String limit_cmd_arr[][]  = {{shell, "-c", "limit -h maxproc"},
                                                 {shell, "-c", "limit -h descriptors"}
                                                };
                    String limit_result      = null;
                    String limit_temp_value  = null;
                    int[] shell_limits_arr            = new int[limit_cmd_arr.length];
                    
                    for(int i=0; i < limit_cmd_arr.length; i++)
                    {
                        bfr = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(limit_cmd_arr[i]).getInputStream()));
                        
                        limit_result  = bfr.readLine();
                        bfr.close();
                        // Only the last space-separated token survives the loop, so a line such as
                        // "descriptors 65536" yields "65536".
                        StringTokenizer t = new StringTokenizer(limit_result, " ");
                    
                        while(t.hasMoreTokens())
                        {
                            limit_temp_value = t.nextToken();
                        }
                        // trim white spaces left; "unlimited" reaches any minimum
                        limit_temp_value = limit_temp_value.trim();
                        shell_limits_arr[i] = limit_temp_value.equals("unlimited") ? Integer.MAX_VALUE : Integer.parseInt(limit_temp_value);
                        OiiolTextLogger.appendText("Result of '" + limit_cmd_arr[i][2] + "' :" + limit_temp_value);
                        // The indices line up with the hard process and hard file minimums, 16384
                        // and 65536.
                        if(shell_limits_arr[i] < RECOMMENDED_LIMITS[i])
                        {
                            oRes = OipcrResult.FAILED_RESULT;
                            actualResult.append(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10041", new String[]{}));
                        }
                        else
                        {
                            if(oRes.getResult() == 3)
                            {
                                oRes = OipcrResult.PASSED_RESULT;
                            }
                            actualResult.append(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10040", new String[]{}));
                        }
                        actualResult.append(RECOMMENDED_LIMITS_DESCR[i] + ": " + limit_temp_value);
                    } // for all commands
                }
                else
                { // make the result as not checked
                    oRes = OipcrResult.NOT_EXECUTED_RESULT;
                    // The buffer is replaced rather than appended to, so the 10039 heading is
                    // dropped for unsupported shells.
                    actualResult = new StringBuffer(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10042", new String[]{}));
                }

            } /* EO try */
            catch(OipckUnknownKnowledgeSourceException e)
            {
                // These handlers keep whatever actualResult holds so far and fall through to the
                // common wrap-up, so the detail can contain partial limit results.
                oRes = OipcrResult.getNotExecutedResult(e);
            }
            catch(OipckKnowledgeSourceException e)
            {
                oRes = OipcrResult.getNotExecutedResult(e);
            }
            catch(OipckUnknownBuilderException e)
            {
                oRes = OipcrResult.getNotExecutedResult(e);
            }
            catch(IOException e)
            {
                // An IOException, for example when a shell cannot be started, replaces the buffer
                // with message 10005 and the exception text prefixed by ':'.
                InstallException excep = new InstallException(e);
                oRes = OipcrResult.NOT_EXECUTED_RESULT;
                String[] args = new String[1];
                args[0] = ":" + excep.getExceptionString();
                actualResult = new StringBuffer(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10005", args));
            }catch (Throwable t) {
				// Any other error, such as unparsable limit output, replaces the buffer with
				// message 10000 in the same form.
				InstallException excep = new InstallException(t);
				oRes = OipcrResult.NOT_EXECUTED_RESULT;
				String[] args = new String[1];
				args[0] = ":" + excep.getExceptionString();
				actualResult = new  StringBuffer(OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes", "10000", args));
			}
        } /* EO if rules Engine */
        else
        { // no rules engine: not executed, as in the other rules
            return OipcrResult.getNotExecutedResult(new OipcrExecuteRuleException("OUI-15042",
                    OiixResourceBundle.getString("oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042")));
        }
        // The single detail pairs the whole message buffer with the final oRes and forms the
        // returned result.
        OipcrResultDetails oResData = new OipcrResultDetails(actualResult, null, oRes);
        oResDetails.add(oResData);
        oResult = new OipcrResult(oResDetails);
        return oResult;
    } /* EO CheckShellLimits */
} /* EO ShellLimitChecks */
