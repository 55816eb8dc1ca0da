// Stand-in for the installer host, which is not on these machines: the inventory of registered homes, each with at most one component.
package oracle.sysman.oii.oiii;

import java.util.ArrayList;
import java.util.List;

public class OiiiInstallInventory {
    private final List<String> locations = new ArrayList<String>();
    private final List<OiiiInstallCompInvEntry> components = new ArrayList<OiiiInstallCompInvEntry>();

    /** Registers a home; its index is the order of registration. The component may be null. */
    public void addHome(String location, OiiiInstallCompInvEntry component) {
        locations.add(location);
        components.add(component);
    }

    public OiiiOracleHomeInfo getHomeWithLocation(String location) {
        int index = locations.indexOf(location);
        return index < 0 ? null : new OiiiOracleHomeInfo(index);
    }

    /** The home's component when it has this name and a version within [min, max], else null. */
    public OiiiInstallCompInvEntry findCompInRange(int index, String name, String min, String max) {
        OiiiInstallCompInvEntry comp = components.get(index);
        if (comp == null || !comp.name.equals(name))
            return null;
        return compareVersions(comp.version, min) >= 0 && compareVersions(comp.version, max) <= 0 ? comp : null;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0)
                return diff;
        }
        return 0;
    }
}
