package unnamed;

public final class ConfigStore {
    public static void load() {
    }
}
