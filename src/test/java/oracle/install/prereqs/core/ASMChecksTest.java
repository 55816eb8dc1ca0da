/*
 * Runs the ASM home rule and the in-place install rule through RuleTestSupport against the real
 * /etc/oratab. The host rule rewrites that file for each test and restores it afterwards. Each
 * test writes oratab lines of the form SID:home:flag and may start a process named like an ASM
 * monitor. It then checks the result code, or the PrereqRes message the rule reports.
 */
package oracle.install.prereqs.core;

import static oracle.install.prereqs.core.RuleTestSupport.FAILED;
import static oracle.install.prereqs.core.RuleTestSupport.NOT_EXECUTED;
import static oracle.install.prereqs.core.RuleTestSupport.PASSED;
import static oracle.install.prereqs.core.RuleTestSupport.message;
import static oracle.install.prereqs.core.RuleTestSupport.run;
import static oracle.install.prereqs.core.RuleTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.sysman.oip.oipc.oipcr.OipcrIResult;

/** The ASM home check, and the in-place install check that reads the same /etc/oratab. */
public class ASMChecksTest {
    @Rule
    public RuleTestSupport host = new RuleTestSupport();
    /**
     * Gives each test an ASM home directory that really exists, since a home path that does not
     * exist yields 10024.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String asmHome;
    private String rdbms10;

    @Before
    public void setUp() throws Exception {
        asmHome = folder.newFolder("asm").getPath();
        // The rule's --home argument: home path, component name and version, comma-separated.
        // Tests change the version or the path to reach other failures.
        rdbms10 = "--home=" + asmHome + ",oracle.rdbms,10.2.0.1.0";
    }

    @Test
    public void registeredRdbmsHomeOfTheOnlyAsmInstancePasses() throws Exception {
        // The comment line and the orcl entry are not ASM entries, so +ASM is the only ASM
        // instance the rule sees.
        host.write("/etc/oratab", "# comment\norcl:/u01/db:N\n+ASM:" + asmHome + ":N\n");

        assertEquals(PASSED, run("ASMChecks", "checkIfValidASMHome", rdbms10).getResult());
    }

    @Test
    public void cleanSystemPasses() throws Exception {
        // With no oratab at all there is no ASM instance to validate, and the rule is expected to
        // pass.
        host.delete("/etc/oratab");

        assertEquals(PASSED, run("ASMChecks", "checkIfValidASMHome").getResult());
    }

    @Test
    public void invalidAsmSetupsFailWithTheirMessage() throws Exception {
        // Two ASM entries (+ASM and +ASM2) sharing one home give 10023.
        host.write("/etc/oratab", "+ASM:" + asmHome + ":N\n+ASM2:" + asmHome + ":N\n");
        assertFailed("10023", run("ASMChecks", "checkIfValidASMHome", rdbms10));

        // An ASM home path that does not exist gives 10024.
        host.write("/etc/oratab", "+ASM:" + asmHome + "/missing:N\n");
        assertFailed("10024", run("ASMChecks", "checkIfValidASMHome", rdbms10));

        host.write("/etc/oratab", "+ASM:" + asmHome + ":N\n");
        // The same existing home, registered with version 11.2.0.1.0, gives 10026. The 10.2
        // argument with a home at another path gives 10027.
        assertFailed("10026", run("ASMChecks", "checkIfValidASMHome", "--home=" + asmHome + ",oracle.rdbms,11.2.0.1.0"));
        assertFailed("10027", run("ASMChecks", "checkIfValidASMHome", "--home=/u01/other,oracle.rdbms,10.2.0.1.0"));
    }

    @Test
    public void installIntoTheHomeOfARunningAsmFails() throws Exception {
        host.write("/etc/oratab", "+ASM:" + asmHome + ":N\n");
        // exec -a sets argv[0] to asm_pmon_+ASM, which is the first word of /proc/<pid>/cmdline
        // that the running-process search compares. sleep keeps the process alive through the
        // check.
        host.start("bash", "-c", "exec -a asm_pmon_+ASM sleep 60");

        assertEquals(FAILED, run("InplaceInstallChecks", "checkASMInstanceExists", "ORACLE_HOME=" + asmHome).getResult());
        // The same running instance does not block a different ORACLE_HOME, so the failure above
        // comes from the home matching.
        assertEquals(PASSED, run("InplaceInstallChecks", "checkASMInstanceExists", "ORACLE_HOME=/u01/other").getResult());
    }

    @Test
    public void installIntoTheHomeOfAStoppedAsmPasses() throws Exception {
        host.write("/etc/oratab", "+ASM:" + asmHome + ":N\n");

        // No asm_pmon_+ASM process runs, so the registered home does not block the install.
        assertEquals(PASSED, run("InplaceInstallChecks", "checkASMInstanceExists", "ORACLE_HOME=" + asmHome).getResult());
    }

    @Test
    public void inplaceCheckWithoutOracleHomeIsNotExecuted() throws Exception {
        // No ORACLE_HOME argument is given.
        OipcrIResult result = run("InplaceInstallChecks", "checkASMInstanceExists");

        assertEquals(NOT_EXECUTED, result.getResult());
        // The text must begin with message 10000 followed by ":java.lang.NullPointerException".
        // The first argument prints the actual text if the assertion fails.
        assertTrue(text(result), text(result).startsWith(message("10000", ":java.lang.NullPointerException")));
    }

    /**
     * Shared with ProcessChecksTest: expects FAILED and detail text that equals the bundle message
     * for key exactly, unformatted.
     */
    static void assertFailed(String key, OipcrIResult result) {
        assertEquals(FAILED, result.getResult());
        assertEquals(message(key), text(result));
    }
}
