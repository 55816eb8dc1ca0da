package oracle.install.prereqs.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Tells from Windows' own "ipconfig /all" whether an adapter has a static address.
 */
public class WinNativeDHCPImpl {
    /**
     * Returns SUCCESS when the adapter with this description has DHCP off (a static address, as a
     * loopback adapter has), FAILURE when DHCP is on, and UNKNOWN when the adapter is not listed.
     */
    public String checkIfLoopBackSupported(String adapterDescription) throws IOException {
        Process ipconfig = Runtime.getRuntime().exec(new String[] {"ipconfig", "/all"});
        BufferedReader br = new BufferedReader(new InputStreamReader(ipconfig.getInputStream()));
        try {
            boolean inAdapter = false;
            String line;
            // lines such as "   DHCP Enabled. . . . . . . . . . . : No"
            while ((line = br.readLine()) != null) {
                // Only the first colon splits, so a value that holds colons stays whole; lines
                // with no colon have nothing to read.
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                // Drops the dot leader: "   DHCP Enabled. . . . . . . : No" gives "DHCP Enabled".
                String name = line.substring(0, colon).replaceAll("[ .]+$", "").trim();
                String value = line.substring(colon + 1).trim();
                // Each Description line starts the next adapter, so a DHCP Enabled line after it
                // belongs to that adapter. The match is exact and case-sensitive.
                if (name.equals("Description"))
                    inAdapter = value.equals(adapterDescription);
                else if (inAdapter && name.equals("DHCP Enabled"))
                    return value.equalsIgnoreCase("No") ? "SUCCESS" : "FAILURE";
            }
        } finally {
            br.close();
        }
        return "UNKNOWN";
    }
}
