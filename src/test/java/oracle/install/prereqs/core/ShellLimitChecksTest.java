/*
 * Checks the shell-limit rule against real process limits. One test sets this JVM's own limits
 * with prlimit and runs the rule in-process. Another launches OipcrRulesEngine as a main class
 * under prlimit with SHELL set to ksh or tcsh, and reads what it prints. The last test calls all
 * five rules with a null engine and expects the same not-executed text from each.
 */
package oracle.install.prereqs.core;

import static oracle.install.prereqs.core.RuleTestSupport.FAILED;
import static oracle.install.prereqs.core.RuleTestSupport.NOT_EXECUTED;
import static oracle.install.prereqs.core.RuleTestSupport.message;
import static oracle.install.prereqs.core.RuleTestSupport.run;
import static oracle.install.prereqs.core.RuleTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Scanner;

import org.junit.Test;

import oracle.sysman.oip.oipc.oipcr.OipcrIResult;

public class ShellLimitChecksTest {
    @Test
    public void bashLimitsAreComparedWithTheMinimums() throws Exception {
        // SHELL is /bin/bash (see the pom); the shells started by the rule inherit these limits.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        // Limits are given as soft:hard: nproc 4096:16384, nofile 4096:8192. The expected text
        // pairs each reported value with a message key; 10041 rather than 10040 precedes the 8192
        // entry.
        Process prlimit = new ProcessBuilder("prlimit", "--pid", pid, "--nproc=4096:16384", "--nofile=4096:8192")
                .inheritIO().start();
        // prlimit exits 0 only when it changed the limits. Otherwise the rule would check the
        // runner's own limits.
        assertEquals(0, prlimit.waitFor());

        OipcrIResult result = run("ShellLimitChecks", "CheckShellLimits");

        assertEquals(FAILED, result.getResult());
        assertEquals(message("10039")
                + message("10040") + message("10033") + ": 16384"
                + message("10041") + message("10035") + ": 8192"
                + message("10040") + message("10034") + ": 4096"
                + message("10040") + message("10036") + ": 4096", text(result));
    }

    @Test
    public void kshAndCshShellsCompareTheirHardProcessLimit() throws Exception {
        assertTrue(start("/bin/ksh").contains(message("10040") + message("10033") + ": 16384"));
        assertTrue(start("/bin/tcsh").contains(message("10040") + message("10037") + ": 16384"));
    }

    /** What the start prints for this rule under a login shell, with soft and hard process limits set. */
    private static String start(String shell) throws Exception {
        // prlimit sets nproc to 2047 soft and 16384 hard, then starts a new JVM on this class path
        // with the rule class and method as arguments. The rule therefore runs with these limits
        // and the given SHELL.
        ProcessBuilder builder = new ProcessBuilder("prlimit", "--nproc=2047:16384",
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "oracle.sysman.oip.oipc.oipcr.OipcrRulesEngine", "oracle.install.prereqs.core.ShellLimitChecks", "CheckShellLimits");
        builder.environment().put("SHELL", shell);
        Process start = builder.start();
        // The \A delimiter reads the whole stream as one token, and empty output makes next()
        // throw. Output is read before waitFor, so the child cannot stall on a full pipe.
        String output = new Scanner(start.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(0, start.waitFor());
        return output;
    }

    @Test
    public void everyRuleIsNotExecutedWithoutAnEngine() {
        // Each rule is called with a null engine and a null second argument.
        OipcrIResult[] results = {
            ASMChecks.checkIfValidASMHome(null, null),
            InplaceInstallChecks.checkASMInstanceExists(null, null),
            ProcessChecks.checkIfCSSIsUp(null, null),
            ShellLimitChecks.CheckShellLimits(null, null),
            StaticIPCheck.checkIfStaticIP(null, null)
        };
        for (OipcrIResult result : results) {
            assertEquals(NOT_EXECUTED, result.getResult());
            // The exact text is expected, the same for every rule.
            assertEquals("OUI-15042: The rule cannot run because no rules engine was given to it.", text(result));
        }
    }
}
