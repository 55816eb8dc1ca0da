/*
 * Decides whether installation may proceed given the ASM instances already on the host, and
 * returns a rules-engine result of passed, failed or not executed. The single static method gets
 * the host knowledge source from the engine and reads the platform ID. It collects ASM instances
 * either from a native SID and home lookup (platform group -3) or from /etc/oratab (platform ID
 * 46); any other platform finds none and passes. When exactly one instance is found, its home must
 * exist on disk and be registered in the install inventory with an oracle.rdbms component in the
 * 10.1.0.0.0 to 10.9.9.9.9 range. Each failure with a message takes it, by key, from the
 * prereqResBundle bundle.
 */
package oracle.install.prereqs.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.install.prereqs.util.InstallException;
import oracle.install.prereqs.util.W32LocateSidNative;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipch.OipchHost;
import oracle.sysman.oip.oipc.oipch.OipchOS;
import oracle.sysman.oip.oipc.oipch.OipchOracleHomes;
import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipcr.OipcrExecuteRuleException;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

/**
 * Checks for the ASM Home and the ASM Instances.
 *
 */
public class ASMChecks {
  /**
   * <p>Checks that at most one ASM Instance is detected and that its ASM Home
   * exists and is a registered RDBMS Home.</p>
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
  public static OipcrIResult checkIfValidASMHome(OipcrIRulesEngine oRulesEngine,
          String sRefFile) {
      OipcrIResult    oResult      = OipcrResult.NOT_EXECUTED_RESULT;
      // Holds the single detail entry of a passed result; failure paths build a fresh list
      // instead.
      List            oResDetails  = new ArrayList(1);

      OipcrIResult        oRes;

      if (oRulesEngine != null) {
        try {
          // If the source is not an OipchHost, the ClassCastException ends in the Throwable
          // handler below.
          OipchHost oHost = (OipchHost) oRulesEngine.getKnowledgeSource(
                  "host");

          oHost.getSystem();
          OipchOS           oOperatingSystem = oHost.getOS();

          int platform  = oOperatingSystem.getPlatformID();

          OiiolTextLogger.appendText("Checking the platform ......."+platform);

          String asmHomeLocation      = null;

          boolean                 asmDetected         = false;

          String                  actualErrorMessage  = null;

          // Only these two platform branches can set asmDetected, so on any other platform the
          // method falls through to the passed result at the end.
          if(OiixPlatform.isPlatInGroup(-3, platform)) // Windows Platform
          {
              W32LocateSidNative ASMNativeObj = new W32LocateSidNative();

              // The array is read as SID and home pairs: each even slot is a SID and the slot
              // after it is that SID's home, so an array of length 4 describes two instances.
              String[] strarr = ASMNativeObj.w32LocateSidHome();

              for(int i=0;i < strarr.length;i=i+2)
              {
                  // This prefix match is case-sensitive, while the oratab branch compares +ASM
                  // ignoring case.
                  if(strarr[i].startsWith("+ASM"))
                  {
                      OiiolTextLogger.appendText("ASM detected. ASM Home : "+strarr[i+1]);
                      // On a second +ASM entry the home is overwritten before the break, but that
                      // value is never used because the recorded error forces a failed result
                      // first.
                      asmHomeLocation   = strarr[i+1];

                      // asmDetected is set only after this test, so the first match passes through
                      // and only a second match records key 10028 and stops the scan.
                      if(asmDetected)
                      {
                          OiiolTextLogger.appendText("More than one ASM instance detected.");
                          actualErrorMessage = OiixResourceBundle.getString(prereqResBundle,
                                  "10028", null);
                          break;
                      }
                      asmDetected           = true;
                  }
              }
          }
          else if(platform == 46)   // Linux Platform
          {
              OiiolTextLogger.appendText("About to read /etc/oratab file ......."); // Do not translate

              File oratabFileObj = new File("/etc/oratab"); // Do not translate

              String line = null;

              // When /etc/oratab is absent the method returns passed at once and skips every home
              // check below; a file with no +ASM entry also passes, at the end.
              if(oratabFileObj.exists()) {
                  BufferedReader br = new BufferedReader(new InputStreamReader(
                          new FileInputStream(oratabFileObj)));

                  while((line=br.readLine()) != null) {
                      line = line.trim();

                      // Blank lines and any line not starting with + are skipped before the ASM
                      // test.
                      if((line.length() == 0) || !line.trim().substring(0,1).equals("+"))
                          continue;
                      else
                      {
                          line  = line.trim();

                          // An entry qualifies only if it contains a colon and its first four
                          // characters are +ASM in any case, so +asm1:/u01/asm:N counts while
                          // +APX:/u01:N is skipped.
                          if((line.indexOf(":") != -1) && line.substring(0,4).equalsIgnoreCase("+ASM"))
                          {
                              if(asmDetected == false)    // Detected ASM for the first time
                              {
                                  asmDetected   = true;
                                  // StringTokenizer drops empty fields, so for +ASM:/u01/app/asm:N
                                  // the second token, /u01/app/asm, becomes the home; with no
                                  // second field the home stays null and the File constructor
                                  // below throws NullPointerException, which ends in the Throwable
                                  // handler's not-executed result.
                                  StringTokenizer st      = new StringTokenizer(line,":");
                                  int tokenCounter        = 0;

                                  // The second field of the oratab entry is the ASM Home
                                  while (st.hasMoreElements())
                                  {
                                      String tempVal =  st.nextToken();
                                      tokenCounter   = tokenCounter + 1;
                                      if(tokenCounter == 2)
                                      {
                                          asmHomeLocation = tempVal;
                                          break;
                                      }
                                  }
                              }
                              else    // ASM Was Previously detected
                              {
                                  OiiolTextLogger.appendText("ERROR:/etc/oratab file  contains more than one +ASM instance .......");
                                  actualErrorMessage = OiixResourceBundle.getString(prereqResBundle,
                                          "10023", null);
                                  // Breaking out of the read loop still reaches the close call
                                  // below, and the recorded key 10023 then becomes a failed
                                  // result.
                                  break;
                              }
                          }
                      }
                  }
                  br.close();
              }
              else
              {
                  // Proceed with the installation
                  OiiolTextLogger.appendText("No /etc/oratab file. Clean System detected....");
                  oRes        = OipcrResult.PASSED_RESULT;
                  oResDetails.add(new OipcrResultDetails(null, null, oRes));
                  oResult = new OipcrResult(oResDetails);
                  return oResult;
              }
          }

          if(actualErrorMessage != null)
          {
              oResDetails = new ArrayList();
              oRes        = OipcrResult.FAILED_RESULT;
              OipcrResultDetails oResData = new OipcrResultDetails(
                      actualErrorMessage, null, oRes);

              oResDetails.add(oResData);
              oResult = new OipcrResult(oResDetails);

              return oResult;
          }

          // ASM Detected
          if(asmDetected) // ASM was detected
          {
              // Get the asmHomeLocation
              File asmHomeObj = new File(asmHomeLocation);

              // Check if the directory exists
              if(!asmHomeObj.exists())
              {
                  // Only the two detecting platforms reach this point, so one key is always
                  // chosen: 10024 on the oratab path, 10025 on the native-lookup path.
                  if(platform == 46)
                  {
                      actualErrorMessage = OiixResourceBundle.getString(prereqResBundle,
                              "10024", null);
                  }
                  else if(OiixPlatform.isPlatInGroup(-3, platform)) {
                      actualErrorMessage = OiixResourceBundle.getString(prereqResBundle,
                              "10025", null);
                  }

                  oResDetails = new ArrayList();
                  oRes        = OipcrResult.FAILED_RESULT;
                  OipcrResultDetails oResData = new OipcrResultDetails(
                          actualErrorMessage, null, oRes);

                  oResDetails.add(oResData);
                  oResult = new OipcrResult(oResDetails);

                  return oResult;
              }

              // ASM Home was detected
              OipchOracleHomes oracleHomesObj = oHost.getOracleHomes();

              // Without an Oracle homes source the rule fails with no message.
              if(oracleHomesObj == null)
              {
                oResDetails = new ArrayList();
                oRes        = OipcrResult.FAILED_RESULT;
                OipcrResultDetails oResData = new OipcrResultDetails(null,
                        null, oRes);

                oResDetails.add(oResData);
                oResult = new OipcrResult(oResDetails);

                return oResult;
              }
              else
              {
                OiiiInstallInventory installInventory = oracleHomesObj.getInstallInventory();

                // Check whether the location is already registered
                if(installInventory != null)
                {
                  OiiiOracleHomeInfo asmOraHomeInfo = installInventory.getHomeWithLocation(asmHomeLocation);

                  if(asmOraHomeInfo != null)    // ASM Home already registered
                  {
                      // Check whether the Oracle Home is of RDBMS Type

                      int index = asmOraHomeInfo.getIndex();

                      // The home's inventory index confines the search to that home's components;
                      // finding oracle.rdbms between 10.1.0.0.0 and 10.9.9.9.9 leaves
                      // actualErrorMessage null and lets the method pass.
                      OiiiInstallCompInvEntry entry = installInventory.findCompInRange(index, "oracle.rdbms","10.1.0.0.0","10.9.9.9.9"); // Do not translate

                      if(entry != null)    // ASM Home is of RDBMS Type
                      {
                          // Do not do anything
                      }
                      else
                      {
                          actualErrorMessage = OiixResourceBundle.getString(prereqResBundle,
                                  "10026", null);
                      }
                  }
                  else // ASM Home is not Registered
                  {
                      actualErrorMessage = OiixResourceBundle.getString(prereqResBundle,
                              "10027", null);
                  }
                }
                else
                {
                    // A missing inventory is reported with the same key, 10027, as an unregistered
                    // home.
                    actualErrorMessage = OiixResourceBundle.getString(prereqResBundle,
                            "10027", null);
                }

                // Check whether ASM Home was already registered
                if(actualErrorMessage != null)
                {
                    oResDetails = new ArrayList();
                    oRes        = OipcrResult.FAILED_RESULT;
                    OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);

                    oResDetails.add(oResData);
                    oResult = new OipcrResult(oResDetails);

                    return oResult;
                }
              }
          }

          // Control comes here means that either ASM wasn't detected or
          // ASM was detected and the corresponding ASM Home was registered

          oRes = OipcrResult.PASSED_RESULT;
          // oResDetails is still the list created at the start, since every path that replaced it
          // has already returned.
          oResDetails.add(new OipcrResultDetails(null, null, oRes));
          oResult = new OipcrResult(oResDetails);
          return oResult;
        } catch (OipckUnknownKnowledgeSourceException e) {
            // The three knowledge-source exceptions become not-executed results built from the
            // exception itself, without a bundle message.
            oResult = OipcrResult.getNotExecutedResult(e);
            return oResult;
        } catch (OipckKnowledgeSourceException e) {
            oResult = OipcrResult.getNotExecutedResult(e);
            return oResult;
        } catch (OipckUnknownBuilderException e) {
            oResult = OipcrResult.getNotExecutedResult(e);
            return oResult;
        } catch (Throwable t) {
            // Any other error, including runtime exceptions from file access or array indexing, is
            // wrapped in InstallException and reported as not executed with key 10000, whose
            // argument is a colon followed by the exception text.
            oResDetails = new ArrayList();
           /* We are catching throwable here since the rule needs to
            * be resilient even if some uncaught errors are thrown */
            InstallException excep = new InstallException(t);
            oRes = OipcrResult.NOT_EXECUTED_RESULT;
            String[] args = {
                ":" + excep.getExceptionString()
            };

            String actualValue = OiixResourceBundle.getString(
                    prereqResBundle, "10000", args);

            OipcrResultDetails oResData = new OipcrResultDetails(
                    actualValue, null, oRes);

            oResDetails.add(oResData);

            oResult = new OipcrResult(oResDetails);

            return oResult;
        }
      } else // MRE-Null
      {
        // With no rules engine nothing can be queried, so the result is not executed with message
        // OUI-15042 from the rules runtime bundle.
        oResult = OipcrResult.getNotExecutedResult(
                new OipcrExecuteRuleException("OUI-15042",
                    OiixResourceBundle.getString(
                        "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes",
                        "OUI-15042")));
      }

      // Reached only from the null-engine branch, because every path inside the try block returns.
      return oResult;
    }


  /**
   * Resource bundle.
   */
  private static final String prereqResBundle =
    "oracle.install.prereqs.resources.PrereqRes";
}
