/*
 * Runs the static-address rule for the interface that holds this host's address, through its ifcfg
 * file in both the common and the SuSE directory. setUp records and deletes both files, so each
 * test starts without them and RuleTestSupport puts them back afterwards. Two tests pass the rule
 * an engine built for a chosen OS, to reach the SuSE and the other-platform cases.
 */
package oracle.install.prereqs.core;

import static oracle.install.prereqs.core.RuleTestSupport.FAILED;
import static oracle.install.prereqs.core.RuleTestSupport.NOT_EXECUTED;
import static oracle.install.prereqs.core.RuleTestSupport.PASSED;
import static oracle.install.prereqs.core.RuleTestSupport.message;
import static oracle.install.prereqs.core.RuleTestSupport.run;
import static oracle.install.prereqs.core.RuleTestSupport.text;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oip.oipc.oipch.OipchHost;
import oracle.sysman.oip.oipc.oipch.OipchOS;
import oracle.sysman.oip.oipc.oipch.OipchOracleHomes;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrRulesEngine;

public class StaticIPCheckTest {
    @Rule
    public RuleTestSupport host = new RuleTestSupport();

    private String ifcfg;
    private String suseIfcfg;

    @Before
    public void setUp() throws Exception {
        // getByInetAddress returns null when no interface holds the local host's address, and
        // getName then throws.
        String name = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getName();
        ifcfg = "/etc/sysconfig/network-scripts/ifcfg-" + name;
        suseIfcfg = "/etc/sysconfig/network/ifcfg-" + name;
        // Deleting through host records the originals first, so real ifcfg files on the machine
        // come back after the test.
        host.delete(ifcfg);
        host.delete(suseIfcfg);
    }

    @Test
    public void staticAddressPasses() throws Exception {
        // LinuxDHCPImpl reads only BOOTPROTO; the other keys are filler.
        host.write(ifcfg, "DEVICE=lo\nBOOTPROTO=static\nONBOOT=yes\n");

        assertEquals(PASSED, run("StaticIPCheck", "checkIfStaticIP").getResult());
    }

    @Test
    public void addressFromDhcpFails() throws Exception {
        // Quotes are stripped before comparing, so "dhcp" counts as dhcp and the rule fails.
        host.write(ifcfg, "BOOTPROTO=\"dhcp\"\n");

        assertEquals(FAILED, run("StaticIPCheck", "checkIfStaticIP").getResult());
    }

    @Test
    public void missingInterfaceFileIsNotExecuted() throws Exception {
        OipcrIResult result = run("StaticIPCheck", "checkIfStaticIP");

        assertEquals(NOT_EXECUTED, result.getResult());
        // The missing file's IOException message follows message 10000 after a colon.
        assertEquals(message("10000", ":" + ifcfg + " (No such file or directory)"), text(result));
    }

    @Test
    public void suseKeepsTheInterfaceFileElsewhere() throws Exception {
        // The SuSE file says dhcp and the common one says static. FAILED therefore shows that the
        // SuSE directory was read for an OS named opensuse-leap.
        host.write(suseIfcfg, "BOOTPROTO='dhcp'\n");
        host.write(ifcfg, "BOOTPROTO=static\n");

        assertEquals(FAILED, StaticIPCheck.checkIfStaticIP(engineOn(new OipchOS(46, "opensuse-leap")), null).getResult());
    }

    @Test
    public void otherPlatformsAreNotExecuted() throws Exception {
        // Platform id 0 is not in OiixPlatform's Windows group (912, 208 and 233). The rule is not
        // executed, and message 10014 is filled with "PLATID :0".
        OipcrIResult result = StaticIPCheck.checkIfStaticIP(engineOn(new OipchOS(0, null)), null);

        assertEquals(NOT_EXECUTED, result.getResult());
        assertEquals(message("10014", "PLATID :0"), text(result));
    }

    private static OipcrRulesEngine engineOn(OipchOS os) {
        // An engine on a host with the given OS, an empty inventory and no session variables.
        return new OipcrRulesEngine(new OipchHost(os, new OipchOracleHomes(new OiiiInstallInventory())), new OiisVariableOwner());
    }
}
