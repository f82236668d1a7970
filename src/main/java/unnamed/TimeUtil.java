/*
 * Formats a millisecond time, or today's date, through a Calendar in the default time zone, as
 * zero-padded day, month, hour and minute fields.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {
    /** "HH:MM" of time, or "DD.MM.YYYY HH:MM" when withDate. */
    public static String formatTime(boolean withDate, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        String clock = Resources.twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" + Resources.twoDigits(cal.get(Calendar.MINUTE));
        return withDate ? date(cal, true) + " " + clock : clock;
    }

    /** Today as "DD.MM", or "DD.MM.YYYY" when withYear. */
    public static String getDateText(boolean withYear) {
        return date(Calendar.getInstance(), withYear);
    }

    public static String getExtraText() {
        return "";
    }

    private static String date(Calendar cal, boolean withYear) {
        // Calendar months count from 0, so 1 is added: March gives 2, which prints as 03. The year
        // is never padded.
        return Resources.twoDigits(cal.get(Calendar.DAY_OF_MONTH)) + "." + Resources.twoDigits(cal.get(Calendar.MONTH) + 1)
                + (withYear ? "." + cal.get(Calendar.YEAR) : "");
    }
}
