package oracle.install.prereqs.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the SIDs and homes recorded in the Windows registry, with Windows' own "reg query".
 */
public class W32LocateSidNative {
    /**
     * Returns {SID, home, SID, home, ...}: ORACLE_SID and ORACLE_HOME of each key under
     * HKLM\SOFTWARE\ORACLE that holds both.
     */
    public String[] w32LocateSidHome() throws IOException {
        // Runs without a shell; /s also lists every subkey.
        Process reg = Runtime.getRuntime().exec(new String[] {"reg", "query", "HKLM\\SOFTWARE\\ORACLE", "/s"});
        BufferedReader br = new BufferedReader(new InputStreamReader(reg.getInputStream()));
        List<String> sidsAndHomes = new ArrayList<String>();
        try {
            String sid = null;
            String home = null;
            String line;
            while ((line = br.readLine()) != null) {
                // Key lines start at column 0, and values are indented, so a SID and a home are
                // paired only within one key.
                if (line.startsWith("HKEY_")) { // the next key
                    sid = null;
                    home = null;
                    continue;
                }
                // a value: <name>    REG_SZ    <data>
                String[] value = line.trim().split("\\s+REG_\\w+\\s+", 2);
                // Blank lines, and values with no data, such as "(Default)    REG_SZ", give one
                // part.
                if (value.length < 2)
                    continue;
                if (value[0].equalsIgnoreCase("ORACLE_SID"))
                    sid = value[1];
                else if (value[0].equalsIgnoreCase("ORACLE_HOME"))
                    home = value[1];
                // The order of the two values within a key doesn't matter; after a pair is added,
                // neither value is reused.
                if (sid != null && home != null) {
                    sidsAndHomes.add(sid);
                    sidsAndHomes.add(home);
                    sid = null;
                    home = null;
                }
            }
        } finally {
            br.close();
        }
        return sidsAndHomes.toArray(new String[sidsAndHomes.size()]);
    }
}
