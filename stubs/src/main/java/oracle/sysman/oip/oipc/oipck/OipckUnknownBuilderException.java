// Stand-in for the installer host, which is not on these machines: a knowledge source whose builder is unknown; the stand-in engine never throws it.
package oracle.sysman.oip.oipc.oipck;

public class OipckUnknownBuilderException extends Exception {
}
