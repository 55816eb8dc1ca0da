// Stand-in for the installer host, which is not on these machines: the homes known to the host.
package oracle.sysman.oip.oipc.oipch;

import oracle.sysman.oii.oiii.OiiiInstallInventory;

public class OipchOracleHomes {
    private final OiiiInstallInventory inventory;

    public OipchOracleHomes(OiiiInstallInventory inventory) {
        this.inventory = inventory;
    }

    public OiiiInstallInventory getInstallInventory() {
        return inventory;
    }
}
