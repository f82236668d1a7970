package unnamed;

public final class TimeUtil {
    public static String formatTime(boolean full, long time) {
        return "";
    }

    public static String getDateText(boolean full) {
        return "";
    }

    public static String getExtraText() {
        return "";
    }
}
