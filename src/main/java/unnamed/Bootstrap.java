package unnamed;

public final class Bootstrap {
    public static void init() {
    }
}
