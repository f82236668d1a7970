package unnamed;

public final class Formatter {
    public static void layout(TextForm form, String text, int start, int color, int itemIndex) {
    }
}
