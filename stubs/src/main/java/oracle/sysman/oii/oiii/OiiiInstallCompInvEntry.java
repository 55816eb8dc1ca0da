// Stand-in for the installer host, which is not on these machines: a component installed in a home.
package oracle.sysman.oii.oiii;

public class OiiiInstallCompInvEntry {
    final String name;
    final String version;

    public OiiiInstallCompInvEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
