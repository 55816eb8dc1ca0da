// Stand-in for the installer host, which is not on these machines: the operating system, read from this machine or given by a test.
package oracle.sysman.oip.oipc.oipch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class OipchOS {
    private final int platformID;
    private final OipchVendor vendor;

    /** This machine: Linux is platform 46, Windows 912, anything else 0; the vendor is the ID of /etc/os-release. */
    public OipchOS() {
        String name = System.getProperty("os.name");
        platformID = name.startsWith("Linux") ? 46 : name.startsWith("Windows") ? 912 : 0;
        vendor = new OipchVendor(readOSReleaseID());
    }

    public OipchOS(int platformID, String vendor) {
        this.platformID = platformID;
        this.vendor = new OipchVendor(vendor);
    }

    public int getPlatformID() {
        return platformID;
    }

    public OipchVendor getOSVendor() {
        return vendor;
    }

    private static String readOSReleaseID() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/etc/os-release"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("ID="))
                        return line.substring(3).replace("\"", "");
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // no os-release: the vendor is unknown
        }
        return null;
    }
}
