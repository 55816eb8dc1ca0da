// Stand-in for the installer host, which is not on these machines: the rules engine. It serves the "host" and
// "sessioncontext" knowledge sources, and its main runs one rule the way the host does.
package oracle.sysman.oip.oipc.oipcr;

import java.lang.reflect.Method;

import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oip.oipc.oipch.OipchHost;
import oracle.sysman.oip.oipc.oipch.OipchOS;
import oracle.sysman.oip.oipc.oipch.OipchOracleHomes;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;

public class OipcrRulesEngine implements OipcrIRulesEngine {
    private static final String[] RESULT_NAMES = {null, "PASSED", "FAILED", "NOT_EXECUTED"};

    private final OipchHost host;
    private final OiisVariableOwner sessionContext;

    public OipcrRulesEngine(OipchHost host, OiisVariableOwner sessionContext) {
        this.host = host;
        this.sessionContext = sessionContext;
    }

    public Object getKnowledgeSource(String name) throws OipckUnknownKnowledgeSourceException {
        if ("host".equals(name))
            return host;
        if ("sessioncontext".equals(name))
            return sessionContext;
        throw new OipckUnknownKnowledgeSourceException(name);
    }

    /** Calls the rule's public static method(OipcrIRulesEngine, String) with this engine. */
    public OipcrIResult runRule(String ruleClass, String ruleMethod) throws Exception {
        Method method = Class.forName(ruleClass).getMethod(ruleMethod, OipcrIRulesEngine.class, String.class);
        return (OipcrIResult) method.invoke(null, this, null);
    }

    /**
     * An engine on this machine's host, from the arguments after the rule's class and method:
     * NAME=value sets a session variable, --home=location[,component,version] registers a home.
     */
    public static OipcrRulesEngine fromArgs(String[] args) {
        OiiiInstallInventory inventory = new OiiiInstallInventory();
        OiisVariableOwner context = new OiisVariableOwner();
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("--home=")) {
                String[] home = args[i].substring("--home=".length()).split(",");
                inventory.addHome(home[0], home.length == 3 ? new OiiiInstallCompInvEntry(home[1], home[2]) : null);
            } else if (args[i].indexOf('=') > 0) {
                context.setVariable(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            } else {
                throw new IllegalArgumentException("Not NAME=value or --home=...: " + args[i]);
            }
        }
        return new OipcrRulesEngine(new OipchHost(new OipchOS(), new OipchOracleHomes(inventory)), context);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: OipcrRulesEngine <rule class> <rule method> [NAME=value ...]"
                    + " [--home=<location>[,<component>,<version>] ...]");
            System.exit(2);
        }
        OipcrIResult result = fromArgs(args).runRule(args[0], args[1]);
        System.out.println(RESULT_NAMES[result.getResult()]);
        for (Object detail : ((OipcrResult) result).getDetails()) {
            Object text = ((OipcrResultDetails) detail).getActualValue();
            if (text != null)
                System.out.println(text);
        }
    }
}
