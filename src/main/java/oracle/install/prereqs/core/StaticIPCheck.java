/*
 * Runs a platform-specific check on the network interface that carries the local host address, and
 * turns the helper's string answer into a rules-engine result. checkIfStaticIP resolves the local
 * address and finds its interface. It then picks a Windows or Linux helper from the platform ID
 * read from the engine's "host" knowledge source. The helper's answer maps onto a passed, failed
 * or not-executed result. Error paths instead build a detail whose message comes from a resource
 * key, with the error text as its argument. No state is kept between calls.
 */
package oracle.install.prereqs.core;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import oracle.install.prereqs.util.InstallException;
import oracle.install.prereqs.util.LinuxDHCPImpl;
import oracle.install.prereqs.util.WinNativeDHCPImpl;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipch.OipchHost;
import oracle.sysman.oip.oipc.oipch.OipchOS;
import oracle.sysman.oip.oipc.oipch.OipchVendor;
import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipcr.OipcrExecuteRuleException;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

public class StaticIPCheck {
	public StaticIPCheck() {
	}

	/**
	 * Every path inside the try returns on its own, so the final return is reached only when the
	 * engine is null.
	 */
	public static OipcrIResult checkIfStaticIP(
			OipcrIRulesEngine oRulesEngine, String sRefFile) {
		// Default verdict. The catch blocks around the platform helpers attach this value as their
		// detail's status, so it must still hold NOT_EXECUTED_RESULT when they run.
		OipcrIResult oResult = OipcrResult.NOT_EXECUTED_RESULT;
		List oResDetails = new ArrayList(1);
		OipchHost oHost;
		OipchOS oOperatingSystem;
		OipcrIResult oRes = null;
		OipcrResultDetails oResData;
		String actualValue = null;
		String[] args = null;
		String result = null;

		// check to make certain we received an argument
		if (oRulesEngine != null) {
			try {
				// get Host Knowledge Source
				oHost = (OipchHost) oRulesEngine.getKnowledgeSource("host");
				oHost.getSystem();
				oOperatingSystem = oHost.getOS();
				OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine
						.getKnowledgeSource("sessioncontext");
				InetAddress inet = InetAddress.getLocalHost();
				String fullyQualifiedIP = inet.getHostAddress();
				OiiolTextLogger
						.appendText("Detecting the IP.....:" + fullyQualifiedIP);
				// Resolving the textual address gives an InetAddress that
				// NetworkInterface.getByInetAddress can match against the interfaces bound on this
				// machine. An UnknownHostException here or from getLocalHost goes to the 10013
				// handler.
				inet = InetAddress.getByName(fullyQualifiedIP);
				String ipaddr = inet.getHostAddress();
				// The interface's display name feeds the Windows helper, and its short name feeds
				// the Linux helper.
				NetworkInterface nwiObj = NetworkInterface
						.getByInetAddress(inet);
				String bindingInterfaceDesc = nwiObj.getDisplayName();
				String bindingInterfaceName = nwiObj.getName();
				OiiolTextLogger
						.appendText("Checking the network interface display name.... :"
								+ bindingInterfaceDesc);
				OiiolTextLogger
						.appendText("Checking the network reference  name.....  :"
								+ bindingInterfaceName);
				int platform = oOperatingSystem.getPlatformID();
				OiiolTextLogger.appendText("Checking the platform ......."
						+ platform);
				// IDs in group -3 use the Windows native helper and ID 46 uses the Linux helper.
				// Any other ID returns at once with resource key 10014 and "PLATID :<id>" as
				// argument, so result is set only on the two helper paths.
				if (OiixPlatform.isPlatInGroup(-3, platform)) {
					try {
						WinNativeDHCPImpl nativeWinObj = new WinNativeDHCPImpl();
						result = nativeWinObj
								.checkIfLoopBackSupported(bindingInterfaceDesc);
					} catch (Throwable t) {
						oResDetails = new ArrayList();
						args = new String[] { ":" + t.getMessage() };
						actualValue = OiixResourceBundle
								.getString(
										"oracle.install.prereqs.resources.PrereqRes",
										"10000", args);
						oResData = new OipcrResultDetails(actualValue, null,
								oResult);
						oResDetails.add(oResData);
						oResult = new OipcrResult(oResDetails);
						return oResult;
					}
				} else if (platform == 46) {
					try {
						OipchVendor linuxVendorObj = oOperatingSystem
								.getOSVendor();
						String linuxFlavor = linuxVendorObj.getVendor();
						OiiolTextLogger.appendText("Checking the LINUX vendor .... :"
								+ linuxFlavor);
						LinuxDHCPImpl linObj = new LinuxDHCPImpl();
						result = linObj.checkIfStaticIPOnLinux(
								bindingInterfaceName, ipaddr, linuxFlavor);
					} catch (InstallException iexcep) {
						oResDetails = new ArrayList();
						args = new String[] { ":" + iexcep.getMessage() };
						actualValue = OiixResourceBundle
								.getString(
										"oracle.install.prereqs.resources.PrereqRes",
										"10000", args);
						oResData = new OipcrResultDetails(actualValue, null,
								oResult);
						oResDetails.add(oResData);
						oResult = new OipcrResult(oResDetails);
						return oResult;
					}
				} else {
					oResDetails = new ArrayList();
					oRes = OipcrResult.NOT_EXECUTED_RESULT;
					args = new String[] { "PLATID :" + platform };
					actualValue = OiixResourceBundle
							.getString(
									"oracle.install.prereqs.resources.PrereqRes",
									"10014", args);
					oResData = new OipcrResultDetails(actualValue, null, oRes);
					oResDetails.add(oResData);
					oResult = new OipcrResult(oResDetails);
					return oResult;
				}
				// The match ignores case: "SUCCESS" passes, "FAILURE" or "FAILED" fails, and any
				// other answer becomes not-executed. This detail carries only the status, no
				// message.
				if (result.equalsIgnoreCase("SUCCESS"))
					oRes = OipcrResult.PASSED_RESULT;
				else if (result.equalsIgnoreCase("FAILURE")
						|| result.equalsIgnoreCase("FAILED"))
					oRes = OipcrResult.FAILED_RESULT;
				else
					oRes = OipcrResult.NOT_EXECUTED_RESULT;
				oResDetails.add(new OipcrResultDetails(null, null, oRes));
				oResult = new OipcrResult(oResDetails);
				return oResult;
			} catch (UnknownHostException unhe) {
				oResDetails = new ArrayList();
				oRes = OipcrResult.NOT_EXECUTED_RESULT;
				args = new String[] { ":" + unhe.getMessage() };
				actualValue = OiixResourceBundle.getString(
						"oracle.install.prereqs.resources.PrereqRes", "10013",
						args);
				oResData = new OipcrResultDetails(actualValue, null, oRes);
				oResDetails.add(oResData);
				oResult = new OipcrResult(oResDetails);
				return oResult;
			} catch (SocketException se) {
				oResDetails = new ArrayList();
				oRes = OipcrResult.NOT_EXECUTED_RESULT;
				args = new String[] { ":" + se.getMessage() };
				actualValue = OiixResourceBundle.getString(
						"oracle.install.prereqs.resources.PrereqRes", "10015",
						args);
				oResData = new OipcrResultDetails(actualValue, null, oRes);
				oResDetails.add(oResData);
				oResult = new OipcrResult(oResDetails);
				return oResult;
			} catch (OipckUnknownKnowledgeSourceException e) {
				oResult = OipcrResult.getNotExecutedResult(e);
				return oResult;
			} catch (OipckKnowledgeSourceException e) {
				oResult = OipcrResult.getNotExecutedResult(e);
				return oResult;
			} catch (OipckUnknownBuilderException e) {
				oResult = OipcrResult.getNotExecutedResult(e);
				return oResult;
			} catch (Throwable t) {
				oResDetails = new ArrayList();
				InstallException excep = new InstallException(t);
				oRes = OipcrResult.NOT_EXECUTED_RESULT;
				args = new String[] { ":" + excep.getExceptionString() };
				actualValue = OiixResourceBundle
						.getString(
								"oracle.install.prereqs.resources.PrereqRes",
								"10000", args);
				oResData = new OipcrResultDetails(actualValue, null, oRes);
				oResDetails.add(oResData);
				oResult = new OipcrResult(oResDetails);
				return oResult;
			}
		} else {
			// A null engine yields a not-executed result carrying an OipcrExecuteRuleException
			// with code OUI-15042, whose message is read from OipcrRuntimeRes under the same key.
			oResult = OipcrResult
					.getNotExecutedResult(new OipcrExecuteRuleException(
							"OUI-15042",
							OiixResourceBundle
									.getString(
											"oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes",
											"OUI-15042")));
		}
		return oResult;
	}

	public static void main(String[] args) throws Exception {
	}
}
