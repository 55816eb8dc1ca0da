/*
 * Shared test machinery: runs a rule through OipcrRulesEngine from start-style arguments, joins a
 * result's detail texts, and looks up PrereqRes messages. It also changes real host files and
 * processes for one test. As a JUnit rule it records each file's original bytes the first time it
 * is written or deleted. After the test it stops the started processes, then restores or removes
 * those files, then removes the directories it created, deepest first.
 */
package oracle.install.prereqs.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.rules.ExternalResource;

import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;
import oracle.sysman.oip.oipc.oipcr.OipcrRulesEngine;

/**
 * Runs a rule the way the start does, and, as a rule, writes the host's files and starts its
 * processes for a test, putting the files back and stopping the processes afterwards.
 */
public class RuleTestSupport extends ExternalResource {
    /**
     * Values compared against OipcrIResult.getResult().
     */
    public static final int PASSED = 1, FAILED = 2, NOT_EXECUTED = 3;

    /**
     * Original bytes per touched file. A null value marks a file that did not exist, which after()
     * deletes.
     */
    private final Map<File, byte[]> originals = new LinkedHashMap<File, byte[]>();
    /**
     * Directories that write created, outermost first, so after() can delete them in reverse order
     * while each is empty.
     */
    private final List<File> createdDirs = new ArrayList<File>();
    private final List<Process> processes = new ArrayList<Process>();

    /** The rule's result from the arguments of the start: NAME=value and --home=... */
    public static OipcrIResult run(String rule, String method, String... args) throws Exception {
        // Layout: fully qualified rule class, method name, then the caller's args. For example,
        // run("ASMChecks", "checkIfValidASMHome", "--home=/h,oracle.rdbms,10.2.0.1.0") builds a
        // three-entry array. The engine reads its context from the whole array.
        String[] startArgs = new String[args.length + 2];
        startArgs[0] = "oracle.install.prereqs.core." + rule;
        startArgs[1] = method;
        System.arraycopy(args, 0, startArgs, 2, args.length);
        return OipcrRulesEngine.fromArgs(startArgs).runRule(startArgs[0], startArgs[1]);
    }

    /** The texts of the result's details, a line each. */
    public static String text(OipcrIResult result) {
        StringBuilder text = new StringBuilder();
        // Details whose actual value is null are skipped. A newline goes only between appended
        // texts, so a single detail yields its text alone.
        for (Object detail : ((OipcrResult) result).getDetails()) {
            Object value = ((OipcrResultDetails) detail).getActualValue();
            if (value != null)
                text.append(text.length() == 0 ? "" : "\n").append(value);
        }
        return text.toString();
    }

    public static String message(String key, Object... args) {
        String message = ResourceBundle.getBundle("oracle.install.prereqs.resources.PrereqRes").getString(key);
        // Without args the raw bundle text is returned, so quotes and braces in it are not
        // processed by MessageFormat.
        return args.length == 0 ? message : MessageFormat.format(message, args);
    }

    public void write(String path, String content) throws IOException {
        File file = keep(path);
        int created = createdDirs.size();
        // Missing ancestors are inserted at one fixed index, so outer ones land first. For
        // /a/b/c/f with /a missing, the list gets /a, /a/b, /a/b/c.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile())
            createdDirs.add(created, dir);
        // Runs only after keep and the directory walk, so both record the state before anything is
        // created.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    public void delete(String path) throws IOException {
        keep(path).delete();
    }

    public void start(String... command) throws Exception {
        processes.add(new ProcessBuilder(command).start());
        // Gives the child 300 ms to start and, for a bash -c with exec, to replace itself, so the
        // rule sees the final command name.
        Thread.sleep(300); // until a shell has exec'ed what it starts
    }

    private File keep(String path) throws IOException {
        File file = new File(path);
        if (!originals.containsKey(file))
            originals.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        return file;
    }

    @Override
    protected void after() {
        // Processes are stopped before files are restored.
        for (Process process : processes)
            process.destroy();
        try {
            for (Map.Entry<File, byte[]> original : originals.entrySet()) {
                if (original.getValue() == null)
                    original.getKey().delete();
                else
                    Files.write(original.getKey().toPath(), original.getValue());
            }
        } catch (IOException e) {
            // after() cannot throw a checked exception, so a failed restore is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // Reverse order deletes innermost directories first. A directory that is not empty is left
        // in place, because File.delete fails on it.
        for (int i = createdDirs.size() - 1; i >= 0; i--)
            createdDirs.get(i).delete();
    }
}
