/*
 * Converts GMT calendar fields to epoch milliseconds and numbers to decimal text.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class NumberCodec {
    /** Milliseconds since the epoch of the given GMT date and time (month 1..12). */
    public static long makeTimestamp(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, year);
        // Calendar months count from 0, so month 1 is January; 1970, 1, 1, 0, 0, 0 gives 0.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        // getInstance starts at the current time, so milliseconds are cleared to land on the whole
        // second.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    public static String formatNumber(long value) {
        return Long.toString(value);
    }
}
