package unnamed;

public final class ConfigStore {
    /** Reads the settings again from their record store. */
    public static void load() {
        new Options();
    }
}
