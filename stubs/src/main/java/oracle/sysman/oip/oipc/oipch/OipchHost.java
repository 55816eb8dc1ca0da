// Stand-in for the installer host, which is not on these machines: the "host" knowledge source.
package oracle.sysman.oip.oipc.oipch;

public class OipchHost {
    private final OipchOS os;
    private final OipchOracleHomes oracleHomes;

    public OipchHost(OipchOS os, OipchOracleHomes oracleHomes) {
        this.os = os;
        this.oracleHomes = oracleHomes;
    }

    public String getSystem() {
        return System.getProperty("os.name");
    }

    public OipchOS getOS() {
        return os;
    }

    public OipchOracleHomes getOracleHomes() {
        return oracleHomes;
    }
}
