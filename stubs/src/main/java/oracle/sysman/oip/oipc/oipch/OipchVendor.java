// Stand-in for the installer host, which is not on these machines: the vendor of the operating system.
package oracle.sysman.oip.oipc.oipch;

public class OipchVendor {
    private final String vendor;

    public OipchVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendor() {
        return vendor;
    }
}
