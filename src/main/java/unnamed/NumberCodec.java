package unnamed;

public final class NumberCodec {
    public static long makeTimestamp(int year, int month, int day, int hour, int minute, int second) {
        return 0;
    }

    public static String formatNumber(long value) {
        return "";
    }
}
