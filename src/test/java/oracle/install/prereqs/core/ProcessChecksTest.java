/*
 * Runs the CSS daemon rule with an +ASM entry in /etc/oratab and an /etc/oracle/ocr.loc pointing
 * under a temporary CRS home, then varies which of these exist. A copy of /bin/sleep named
 * bin/ocssd.bin under that home acts as the daemon. Whether it runs therefore depends only on
 * whether the test starts it.
 */
package oracle.install.prereqs.core;

import static oracle.install.prereqs.core.ASMChecksTest.assertFailed;
import static oracle.install.prereqs.core.RuleTestSupport.PASSED;
import static oracle.install.prereqs.core.RuleTestSupport.run;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessChecksTest {
    @Rule
    public RuleTestSupport host = new RuleTestSupport();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String crsHome;
    private String rdbms10;

    @Before
    public void setUp() throws Exception {
        String asmHome = folder.newFolder("asm").getPath();
        crsHome = folder.newFolder("crs").getPath();
        rdbms10 = "--home=" + asmHome + ",oracle.rdbms,10.2.0.1.0";
        host.write("/etc/oratab", "+ASM:" + asmHome + ":N\n");
        // ocrconfig_loc points inside crsHome, the same home under which copySleepToOcssd places
        // bin/ocssd.bin.
        host.write("/etc/oracle/ocr.loc", "local_only=TRUE\nocrconfig_loc=" + crsHome + "/cdata/localhost/local.ocr\n");
    }

    @Test
    public void runningCssDaemonPasses() throws Exception {
        String ocssd = copySleepToOcssd();
        host.start(ocssd, "60");

        assertEquals(PASSED, run("ProcessChecks", "checkIfCSSIsUp", rdbms10).getResult());
    }

    @Test
    public void missingCssSetupFailsWithItsMessage() throws Exception {
        // Nothing exists under crsHome yet, which gives 10030.
        assertFailed("10030", run("ProcessChecks", "checkIfCSSIsUp", rdbms10));

        copySleepToOcssd();
        // ocssd.bin exists but is not started, which gives 10032.
        assertFailed("10032", run("ProcessChecks", "checkIfCSSIsUp", rdbms10));

        host.write("/etc/oracle/ocr.loc", "ocrconfig_loc=/dev/raw/raw1\n");
        // ocr.loc without local_only, pointing at a raw device, gives 10029.
        assertFailed("10029", run("ProcessChecks", "checkIfCSSIsUp", rdbms10));

        host.delete("/etc/oracle/ocr.loc");
        // No ocr.loc at all gives 10031.
        assertFailed("10031", run("ProcessChecks", "checkIfCSSIsUp", rdbms10));
    }

    @Test
    public void noAsmEntryPasses() throws Exception {
        // Only a non-ASM entry and no home argument, so the rule passes although no daemon runs.
        host.write("/etc/oratab", "orcl:/u01/db:N\n");

        assertEquals(PASSED, run("ProcessChecks", "checkIfCSSIsUp").getResult());
    }

    private String copySleepToOcssd() throws Exception {
        File ocssd = new File(crsHome, "bin/ocssd.bin");
        ocssd.getParentFile().mkdirs();
        // Files.copy fails if the target exists; each test gets a fresh temporary folder, so the
        // copy runs at most once per test.
        Files.copy(new File("/bin/sleep").toPath(), ocssd.toPath());
        // Files.copy does not copy file attributes by default, so the execute bit is set here
        // before the file can be started.
        ocssd.setExecutable(true);
        return ocssd.getPath();
    }
}
