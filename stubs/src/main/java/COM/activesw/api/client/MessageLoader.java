/*
 * Stand-in for the broker client API: loads a message bundle by name through the given class
 * loader. The component name and the environment variable (an install folder to search) are not
 * needed here, as the bundles are on the class path.
 */
package COM.activesw.api.client;

import java.util.Locale;
import java.util.ResourceBundle;

public final class MessageLoader {

    private MessageLoader() {
    }

    public static ResourceBundle getResourceBundle(String baseName, String component, Locale locale, String envVar,
            ClassLoader classLoader) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        ClassLoader cl = classLoader == null ? MessageLoader.class.getClassLoader() : classLoader;
        return ResourceBundle.getBundle(baseName, l, cl);
    }
}
