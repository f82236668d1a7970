package unnamed;

public final class Alerts {
    public static void show(String text) {
    }

    public static void showAlert(String text) {
    }
}
