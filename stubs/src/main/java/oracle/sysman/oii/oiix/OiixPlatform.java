// Stand-in for the installer host, which is not on these machines: platform groups.
package oracle.sysman.oii.oiix;

public class OiixPlatform {
    /** Group -3 is Windows: platform ids 912, 208 and 233. */
    public static boolean isPlatInGroup(int group, int platformId) {
        return group == -3 && (platformId == 912 || platformId == 208 || platformId == 233);
    }
}
