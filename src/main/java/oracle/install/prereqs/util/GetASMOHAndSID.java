package oracle.install.prereqs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;

/**
 * Finds the homes and SIDs of the running ASM instances.
 */
public class GetASMOHAndSID {
    /**
     * Returns {home, SID, home, SID, ...} of each running ASM instance. On Linux these are the +ASM
     * entries (SID:home:...) of /etc/oratab whose asm_pmon_&lt;SID&gt; process runs; on Windows the
     * +ASM SIDs recorded in the registry. The input "orahome_path" (the chosen home) is not needed
     * to find them.
     */
    public Object performQuery(Vector inputs) throws InstallException {
        // Filled as pairs, home before SID, the reverse of the order w32LocateSidHome gives.
        List<String> homesAndSids = new ArrayList<String>();
        try {
            if (System.getProperty("os.name").startsWith("Windows")) {
                String[] sidsAndHomes = new W32LocateSidNative().w32LocateSidHome();
                // Steps by pairs {SID, home}; a trailing odd element has no home and is skipped.
                for (int i = 0; i + 1 < sidsAndHomes.length; i = i + 2) {
                    if (sidsAndHomes[i].startsWith("+ASM")) {
                        homesAndSids.add(sidsAndHomes[i + 1]);
                        homesAndSids.add(sidsAndHomes[i]);
                    }
                }
            } else if (new File("/etc/oratab").exists()) {
                BufferedReader br = new BufferedReader(new FileReader("/etc/oratab"));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        // A blank line gives one field and a "# comment" line has no +ASM prefix,
                        // so both are skipped.
                        String[] fields = line.trim().split(":");
                        // The process check runs last, so /proc is scanned only for +ASM entries.
                        // Example: "+ASM:/u01/asm:N" checks for a process "asm_pmon_+ASM".
                        if (fields.length > 1 && fields[0].startsWith("+ASM") && isRunning("asm_pmon_" + fields[0])) {
                            homesAndSids.add(fields[1]);
                            homesAndSids.add(fields[0]);
                        }
                    }
                } finally {
                    br.close();
                }
            }
        } catch (IOException e) {
            throw new InstallException("10005", e.toString());
        }
        // Never null: with no /etc/oratab or no match the array is empty.
        return homesAndSids.toArray(new String[homesAndSids.size()]);
    }

    /**
     * getRunningProcess reports a match by throwing code "0"; any other code, such as 10043, is
     * passed on.
     */
    private static boolean isRunning(String command) throws InstallException {
        Vector inputs = new Vector();
        inputs.addElement(new OiilActionInputElement("multiParamName", new String[] {command}));
        try {
            new getRunningProcess().performQuery(inputs);
            return false;
        } catch (InstallException e) {
            if (!e.getErrorCode().equals("0"))
                throw e;
            return true;
        }
    }
}
