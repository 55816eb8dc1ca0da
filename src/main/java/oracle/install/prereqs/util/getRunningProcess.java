package oracle.install.prereqs.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;

/**
 * Finds a running process of one of the given executables, from the process table in /proc.
 */
public class getRunningProcess {
    /**
     * Input "multiParamName": a String[] of executable paths, each matched against the executable
     * of a process and against the first word of its command. Returns "" when no process runs one
     * of them. Throws an InstallException with error code "0" naming the process when one does,
     * and with code 10043 when the processes cannot be listed.
     */
    public Object performQuery(Vector inputs) throws InstallException {
        // Without a "multiParamName" input nothing matches and "" is returned; when several are
        // given, the last one wins.
        String[] paths = new String[0];
        for (Object input : inputs) {
            OiilActionInputElement element = (OiilActionInputElement) input;
            if (element.getName().equals("multiParamName"))
                paths = (String[]) element.getValue();
        }
        // null when /proc is missing or cannot be read.
        File[] processes = new File("/proc").listFiles();
        if (processes == null)
            throw new InstallException("10043", "/proc");
        for (File process : processes) {
            // Only numeric entries are processes; entries such as "self" and "cpuinfo" are
            // skipped.
            if (!process.getName().matches("\\d+"))
                continue;
            // Either one may be null, for a process that has ended or, for exe, one that this user
            // may not inspect; path.equals(null) is false.
            String executable = readExecutable(process);
            String command = readCommand(process);
            for (String path : paths) {
                // Exact string equality, without normalising the path: a renamed argv[0], such as
                // asm_pmon_+ASM, can match only through the command.
                if (path.equals(executable) || path.equals(command))
                    throw new InstallException("0", "pid " + process.getName() + ": " + path);
            }
        }
        return "";
    }

    /** The target of /proc/<pid>/exe, or null when it cannot be read or the process is gone. */
    private static String readExecutable(File process) {
        try {
            return Files.readSymbolicLink(new File(process, "exe").toPath()).toString();
        } catch (IOException e) {
            return null;
        }
    }

    /** The first word of /proc/<pid>/cmdline, or null when it cannot be read. */
    private static String readCommand(File process) {
        try {
            byte[] cmdline = Files.readAllBytes(new File(process, "cmdline").toPath());
            // The arguments of cmdline are separated by NUL: "sleep\0 60\0" gives "sleep 60", then
            // "sleep". An empty cmdline gives "".
            return new String(cmdline, "UTF-8").replace('\0', ' ').trim().split(" ")[0];
        } catch (IOException e) {
            return null;
        }
    }
}
