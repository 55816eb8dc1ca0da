// Stand-in for the installer host, which is not on these machines: message look-up in resource bundles.
package oracle.sysman.oii.oiix;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class OiixResourceBundle {
    public static String getString(String bundle, String key) {
        return ResourceBundle.getBundle(bundle).getString(key);
    }

    /** The message with {0}, {1}, ... filled in from args; args may be null. */
    public static String getString(String bundle, String key, String[] args) {
        String message = getString(bundle, key);
        return args == null ? message : MessageFormat.format(message, (Object[]) args);
    }
}
