/*
 * Probes the class path for a named resource by opening its stream and closing it at once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class StringUtil {
    /** True when the resources hold "/" + name. */
    public static boolean resourceExists(String name) {
        if (name == null) return false;
        InputStream in = StringUtil.class.getResourceAsStream("/" + name);
        if (in == null) return false;
        try {
            // A close that throws still counts as found.
            in.close();
        } catch (IOException e) {
        }
        return true;
    }
}
