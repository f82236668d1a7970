package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Maps text keys to the current language's strings, loaded from a resource file; a key with no
 * entry comes back as itself.
 */
public final class LocaleInfo {
    public static String[] languageCodes = { "EN" };
    private static Hashtable table = new Hashtable();

    /** The text of key in the current language's table, else the key itself. */
    public static String translate(String key) {
        String text = (String) table.get(key);
        return text != null ? text : key;
    }

    public static String getString(String key) { return translate(key); }

    public static String lookup(String key) { return translate(key); }

    /** Loads /lang_CODE.txt (UTF-8 lines key=value) when the resources hold it. */
    public static void setLanguage(String code) {
        Hashtable loaded = new Hashtable();
        InputStream in = LocaleInfo.class.getResourceAsStream("/lang_" + code + ".txt");
        // The new table replaces the old one even when the file is missing or fails midway, so the
        // old language's keys are always dropped.
        if (in != null) try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = reader.read(); ; c = reader.read()) {
                if (c == '\n' || c == -1) {
                    // trim also strips a '\r' left by CRLF line ends.
                    String text = line.toString().trim();
                    int at = text.indexOf('=');
                    // at > 0 skips lines without '=' or with an empty key. The value is everything
                    // after the first '=', so "a=b=c" maps a to "b=c"; spaces around '=' are kept.
                    if (at > 0) loaded.put(text.substring(0, at), text.substring(at + 1));
                    line.setLength(0);
                    if (c == -1) break;
                } else {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (IOException e) {
        }
        table = loaded;
    }
}
