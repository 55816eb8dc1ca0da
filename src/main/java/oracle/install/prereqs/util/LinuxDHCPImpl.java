package oracle.install.prereqs.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Tells from its ifcfg file whether a Linux interface has a static address.
 */
public class LinuxDHCPImpl {
    /**
     * Returns SUCCESS when BOOTPROTO is static or none, FAILURE when it is dhcp or bootp, and
     * UNKNOWN for anything else. A SuSE vendor keeps the file in /etc/sysconfig/network, the others
     * in /etc/sysconfig/network-scripts. The address is not needed: the file is the interface's.
     */
    public String checkIfStaticIPOnLinux(String interfaceName, String ipAddress, String vendor)
            throws InstallException {
        // Case-insensitive, anywhere in the name, so "opensuse-leap" counts; a null vendor takes
        // the other folder.
        boolean suse = vendor != null && vendor.toLowerCase().matches(".*(suse|sles).*");
        String ifcfgFile = (suse ? "/etc/sysconfig/network/ifcfg-" : "/etc/sysconfig/network-scripts/ifcfg-")
                + interfaceName;
        Properties ifcfg = new Properties();
        try {
            InputStream in = new FileInputStream(ifcfgFile);
            try {
                // Properties keeps the shell quotes of a value such as BOOTPROTO="dhcp" as part of
                // the value.
                ifcfg.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file gives FileNotFoundException, whose message is "<path> (No such file
            // or directory)".
            throw new InstallException("10005", e.getMessage());
        }
        // "dhcp" and 'dhcp' both become dhcp; with no BOOTPROTO the value is "" and the result
        // UNKNOWN.
        String bootProto = ifcfg.getProperty("BOOTPROTO", "").replaceAll("[\"']", "").trim();
        if (bootProto.equalsIgnoreCase("static") || bootProto.equalsIgnoreCase("none"))
            return "SUCCESS";
        if (bootProto.equalsIgnoreCase("dhcp") || bootProto.equalsIgnoreCase("bootp"))
            return "FAILURE";
        return "UNKNOWN";
    }
}
