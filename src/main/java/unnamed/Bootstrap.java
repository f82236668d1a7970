package unnamed;

public final class Bootstrap {
    /** Loads the language table of the chosen language. */
    public static void init() {
        LocaleInfo.setLanguage(Options.stringSettings[1]);
    }
}
