/*
 * Implements a prerequisite rule that, when an +ASM entry is listed in /etc/oratab, checks that
 * its home exists and is registered in the install inventory with an oracle.rdbms component
 * between 10.1.0.0.0 and 10.9.9.9.9. It then finds the cluster home from /etc/oracle/ocr.loc and
 * confirms that its bin/ocssd.bin exists and is running. The single static method takes the host
 * knowledge source from the rules engine and runs these steps in order, returning at the first
 * failing one with a FAILED result that holds one message from the PrereqRes bundle. On a platform
 * ID other than 46, or with no +ASM entry, the rule passes. Problems reaching the environment give
 * NOT_EXECUTED results rather than FAILED ones.
 */
package oracle.install.prereqs.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.install.prereqs.util.InstallException;
import oracle.install.prereqs.util.getRunningProcess;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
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

public class ProcessChecks {
	/**
	 * Each path that builds its own details list puts exactly one OipcrResultDetails into it, so
	 * the first detail always carries the outcome message.
	 */
	public static OipcrIResult checkIfCSSIsUp(OipcrIRulesEngine oRulesEngine, String sRefFile) {
		OipcrIResult oResult = OipcrResult.NOT_EXECUTED_RESULT;
		List oResDetails = new ArrayList(1);
		OipcrIResult oRes = null;
		
		if (oRulesEngine != null) {
			try{
				OipchHost oHost = (OipchHost)oRulesEngine.getKnowledgeSource("host");
				oHost.getSystem();
				OipchOS oOperatingSystem = oHost.getOS();	
				int platform = oOperatingSystem.getPlatformID();
				OiiolTextLogger.appendText("Checking the platform ......." + platform);
				String asmHomeLocation = null;
				boolean asmDetected = false;
				
				String actualErrorMessage = null;
				
				// Only platform ID 46 reads /etc/oratab; on any other ID asmDetected stays false
				// and execution falls straight through to the passing result.
				if (platform == 46) {
					//Read /etc/oratab and check whether a +ASM entry is present or not
					OiiolTextLogger.appendText("About to read /etc/oratab file .......");
					File oratabFileObj = new File("/etc/oratab");
					String line=null;
					// A missing oratab file is not an error: asmDetected stays false and the rule
					// passes.
					if(oratabFileObj.exists()){
						
						OiiolTextLogger.appendText("/etc/oratab file detected....");
						BufferedReader br = new BufferedReader (new InputStreamReader (new FileInputStream (oratabFileObj)));
						
						while((line = br.readLine()) != null) {
							line = line.trim();
							if(line.length() == 0)
								continue;
							
							// Only lines that begin with '+' are considered, so '#' comment lines
							// and ordinary database entries are skipped.
							if (!line.trim().substring(0,1).equals("+"))
								continue;
							
							line = line.trim();
							if(line.indexOf(":") != -1) {
								// The first four characters are matched case-insensitively, so
								// both "+ASM" and "+asm1" count as ASM entries.
								if (line.substring(0,4).equalsIgnoreCase("+ASM")){
									if (!asmDetected){
										asmDetected = true;
										// Splits the entry on ':' and keeps the second field as
										// the home, e.g. "+ASM:/u01/app/asm:N" gives
										// "/u01/app/asm".
										StringTokenizer st = new StringTokenizer(line, ":");
										int tokenCounter = 0;
										
										while(st.hasMoreElements()) {
											String tempVal = st.nextToken();
											tokenCounter++;
											
											if(tokenCounter == 2) {
												
												asmHomeLocation = tempVal;//ASM Home location
												break;
											}
											
										}
									}//if that is the case more than one ASM instance
									else{
										OiiolTextLogger.appendText("ERROR:/etc/oratab file  contains more than one +ASM instance .......");
										actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10023",null);
										// Reading stops at the second +ASM entry; the first home
										// is kept but the error set here is returned before any
										// home check runs.
										break;	
									}
								}
							}
						}
						br.close();
					
					}
				}
				
				//at this point we should be intelligent to understand whether the we need to return with some message or not
				if (actualErrorMessage != null){	//More than one ASM instance case
					
					// The duplicate-entry failure is checked first, so a second +ASM line fails
					// the rule even when the first home would be valid.
					oResDetails = new ArrayList();
					
					
					oRes = OipcrResult.FAILED_RESULT;
					
					OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
					oResDetails.add(oResData);
					
					oResult = new OipcrResult(oResDetails);
					
					return oResult;
				}
				
				if(asmDetected){
					
					//****Check whether ASMHome entry is valid
					File asmHomeObj = new File(asmHomeLocation);
					// The ASM home named in oratab must exist on disk, otherwise the rule fails
					// with message 10024.
					if(!asmHomeObj.exists()){
						
						// This test always holds here, because asmDetected can only be set on
						// platform 46.
						if(platform == 46)
							actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10024", null);
						
						oResDetails = new ArrayList();
						
						
						oRes = OipcrResult.FAILED_RESULT;
						
						OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
						oResDetails.add(oResData);
						
						oResult = new OipcrResult(oResDetails);
						
						return oResult;
					}//ASMhome validity check ends
					
					//***** Checking for the existance of automatic storage management home in the inventory
					OipchOracleHomes oracleHomesObj = oHost.getOracleHomes();
					// Without an Oracle homes object the rule fails with a detail that carries no
					// message text.
					if(oracleHomesObj != null){
						OiiiInstallInventory installInventory = oracleHomesObj.getInstallInventory();
						
						if(installInventory != null){
							
							//get the index of ASMHome
							OiiiOracleHomeInfo asmOraHomeInfo = installInventory.getHomeWithLocation(asmHomeLocation);
							
							// A home that is in the inventory but has no oracle.rdbms component in
							// the 10.1.0.0.0 to 10.9.9.9.9 range gives 10026. A home missing from
							// the inventory, or a missing inventory, gives 10027.
							if(asmOraHomeInfo != null){
								int index = asmOraHomeInfo.getIndex();
								
								OiiiInstallCompInvEntry entry = installInventory.findCompInRange(index, "oracle.rdbms", "10.1.0.0.0",  "10.9.9.9.9");
								if(entry == null){
									//ASMHome entry is invalid in inventory 
									actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10026", null);
								}	
								
							}//index != null ends
							else {
								//ASMHome is not available in inventory
								actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10027", null);
							}//index is null
							
							
						}//installinventory != null ends
						else{
							//ASMHome is not available in inventory
							actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10027", null);
						}//installInventory is null
						
						// Any inventory problem found above ends the rule here; otherwise checking
						// moves on to the cluster home.
						if(actualErrorMessage != null){
							oResDetails = new ArrayList();
							
							
							oRes = OipcrResult.FAILED_RESULT;
							
							OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
							oResDetails.add(oResData);
							
							oResult = new OipcrResult(oResDetails);
							
							return oResult;
						}
					}
					else{
						oResDetails = new ArrayList();
						
						
						oRes = OipcrResult.FAILED_RESULT;
						
						OipcrResultDetails oResData = new OipcrResultDetails(null, null, oRes);
						oResDetails.add(oResData);
						
						oResult = new OipcrResult(oResDetails);
						
						return oResult;
					}
					
					//****Now get back the CRS home from ocr.loc
					
					File ocrFileObj = new File("/etc/oracle/ocr.loc");
					// A missing /etc/oracle/ocr.loc fails the rule with message 10031.
					if(!ocrFileObj.exists()) {
						
						actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10031", null);
						
						
						oResDetails = new ArrayList();
						
						
						oRes = OipcrResult.FAILED_RESULT;
						
						OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
						oResDetails.add(oResData);
						
						oResult = new OipcrResult(oResDetails);
						
						return oResult;
					}
					
					BufferedReader br = new BufferedReader (new InputStreamReader (new FileInputStream (ocrFileObj)));
					String ocrline = null;
					String ocrHome = null;
					boolean hasOCRConfigLocationFound = false;
					// Scans for the first "ocrconfig_loc=" line whose value contains
					// "/cdata/localhost/local.ocr". Blank lines, lines without '=' and other keys
					// are skipped.
					while((ocrline = br.readLine()) != null) {
						ocrline = ocrline.trim();
						if(ocrline.length() == 0)
							continue;
						
						ocrline = ocrline.trim();
						if(ocrline.indexOf("=") == -1) 
							continue;
						
						StringTokenizer st = new StringTokenizer(ocrline, "=");
						String tempName = st.nextToken();
						
						if(tempName == null || !tempName.equalsIgnoreCase("ocrconfig_loc"))
							continue;
						
						String value = st.nextToken();
						
						if(value == null || value.indexOf("/cdata/localhost/local.ocr") == -1)
							continue;	//continue in the loop of /etc/oracle/ocr.loc
						
						//value will be <CRS-HOME>/cdata/localhost/local.ocr ...
						//so get <CRS-HOME>
						
						ocrHome = value.substring(0, value.indexOf("/cdata/localhost/local.ocr"));
						// The cluster home is the part before the marker, e.g.
						// "/u01/crs/cdata/localhost/local.ocr" gives "/u01/crs".
						hasOCRConfigLocationFound = true;
						break;
						
					}
					br.close();
					
					// No matching ocrconfig_loc line fails the rule with message 10029.
					if (!hasOCRConfigLocationFound){
						actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10029", null);
						oResDetails = new ArrayList();
						
						
						oRes = OipcrResult.FAILED_RESULT;
						
						OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
						oResDetails.add(oResData);
						
						oResult = new OipcrResult(oResDetails);
						
						return oResult;
					}
					// The cluster home must contain bin/ocssd.bin, otherwise the rule fails with
					// message 10030.
					File ocssdFileObj = new File(ocrHome + "/bin/ocssd.bin");
					if(!ocssdFileObj.exists()){
						actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10030", null);
						oResDetails = new ArrayList();
						
						
						oRes = OipcrResult.FAILED_RESULT;
						
						OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
						oResDetails.add(oResData);
						
						oResult = new OipcrResult(oResDetails);
						
						return oResult;
					}
					
					boolean isCSSRunning = false;
					
					// The query receives the full binary path under the input name
					// "multiParamName" and returns its output as a String.
					String[] files = new String[1];
		            files[0] = ocrHome + "/bin/ocssd.bin";
		            getRunningProcess gp = new getRunningProcess();  
		            Vector gpInputs = new Vector();
		  
		            gpInputs.addElement(new OiilActionInputElement("multiParamName", files));

		            String gpRet = null;
		            try {
		                gpRet = (String) gp.performQuery(gpInputs);
		            } catch (InstallException excep) 
                    {
		                excep.getExceptionString();

						String errorCode = excep.getErrorCode();
						
						// A non-"0" error code ends the rule as NOT_EXECUTED. The code itself is
						// used as the message key, with the exception text prefixed by ':' as its
						// argument.
						if (!errorCode.equals("0")) /* There is an error*/{
							oResDetails = new ArrayList();
							oRes = OipcrResult.NOT_EXECUTED_RESULT;
							String[] args = new String[1];
							
							args[0] = ":" + excep.getExceptionString();
							
							actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes",excep.getErrorCode(), args);
							
							OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
							oResDetails.add(oResData);
							
							oResult = new OipcrResult(oResDetails);
							
							return oResult;
							}
						
						// Error code "0" is taken as the process running; gpRet stays null, so the
						// test below keeps this value.
						isCSSRunning = true;
							
                    }
		            // A blank query result means the process was not found, and any other output
		            // that it runs. A null result leaves isCSSRunning as the exception path set it.
		            if(gpRet != null)
		            	isCSSRunning = !gpRet.trim().equals("");
					
					// A blank query result means ocssd.bin is not running, and the rule fails with
					// message 10032.
					if(!isCSSRunning){
						
						actualErrorMessage = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10032", null);
						oResDetails = new ArrayList();
						
						
						oRes = OipcrResult.FAILED_RESULT;
						
						OipcrResultDetails oResData = new OipcrResultDetails(actualErrorMessage, null, oRes);
						oResDetails.add(oResData);
						
						oResult = new OipcrResult(oResDetails);
						
						return oResult;
					}//is CSS running
				}//ASM detected
				
				
				// Reached when no ASM entry was found or every check passed; it reuses the list
				// created at the start.
				oRes = OipcrResult.PASSED_RESULT;
				oResDetails.add(new OipcrResultDetails(null, null, oRes));
				oResult = new OipcrResult(oResDetails);
				return oResult;
				
			} catch (OipckUnknownKnowledgeSourceException e) {
				// Failures to obtain the host knowledge source give NOT_EXECUTED results built
				// from the exception itself.
				oResult = OipcrResult.getNotExecutedResult(e);
				return oResult;
			} catch (OipckKnowledgeSourceException e) {
				oResult = OipcrResult.getNotExecutedResult(e);
				return oResult;
			} catch (OipckUnknownBuilderException e) {
				oResult = OipcrResult.getNotExecutedResult(e);
				return oResult;
			}catch (Throwable t) {
				// Any other error becomes NOT_EXECUTED with message 10000, whose argument is ':'
				// followed by the exception text.
				oResDetails = new ArrayList();
				InstallException excep = new InstallException(t);
				
				oRes = OipcrResult.NOT_EXECUTED_RESULT;
				String[] args = new String[1];
				
				args[0] = ":" + excep.getExceptionString();
				
				String actualValue = OiixResourceBundle.getString("oracle.install.prereqs.resources.PrereqRes","10000", args);
				
				OipcrResultDetails oResData = new OipcrResultDetails(actualValue, null, oRes);
				oResDetails.add(oResData);
				
				oResult = new OipcrResult(oResDetails);
				return oResult;
			}
			
			
		}//RulesEngine != null Check ends
		else {
			//No rules engine available
			oResult = OipcrResult.getNotExecutedResult(
					new OipcrExecuteRuleException("OUI-15042",
							OiixResourceBundle.getString("oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042")
							));
		}
		
		
		// Only the no-rules-engine branch reaches this return; every path inside the try returns
		// directly.
		return oResult;
		
	}//checkIfCSSIsUp ends
	
}///Main Class ends
