// Stand-in for the installer host, which is not on these machines: the session context, which holds the session variables.
package oracle.sysman.oii.oiis;

import java.util.HashMap;
import java.util.Map;

public class OiisVariableOwner {
    private final Map<String, OiisVariable> variables = new HashMap<String, OiisVariable>();

    public void setVariable(String name, Object value) {
        variables.put(name, new OiisVariable(value));
    }

    /** The variable, or null when it is not set. */
    public OiisVariable getVariable(String name) {
        return variables.get(name);
    }
}
