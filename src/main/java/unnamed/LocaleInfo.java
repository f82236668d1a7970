package unnamed;

public final class LocaleInfo {
    public static String[] languageCodes = { "EN" };

    public static String translate(String key) {
        return key;
    }

    public static String getString(String key) {
        return translate(key);
    }

    public static String lookup(String key) {
        return translate(key);
    }

    public static void setLanguage(String code) {
    }
}
