package unnamed;

public final class Alerts2 {
    public static void setEnabled(boolean on) {
    }

    public static void setOption(boolean on) {
    }
}
