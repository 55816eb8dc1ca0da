// Stand-in for the installer host, which is not on these machines: a registered home, known by its index in the inventory.
package oracle.sysman.oii.oiii;

public class OiiiOracleHomeInfo {
    private final int index;

    public OiiiOracleHomeInfo(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
