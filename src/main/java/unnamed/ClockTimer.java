/*
 * Drives a title clock that alternates between date text and a zero-padded HH:MM time, refreshing
 * the contact-list title on each toggle.
 */
package unnamed;

import java.util.Calendar;
import java.util.Timer;

public final class ClockTimer {

    private Timer timer;
    // Alternates every tick between the date text and the current time
    private int phase = 0;

    public ClockTimer() {
        this.timer = new Timer();
    }

    public final void start() {
        // Toggles once at start, so the title changes at once instead of waiting for the first
        // tick.
        toggle();
        long period = 10000;
        // Aligns the first run to the next 10-second boundary of the system clock, e.g. 3200 ms
        // past a boundary gives a 6800 ms delay.
        long delay = period - (System.currentTimeMillis() % period);
        timer.schedule(new ClockTask(this), delay, period);
    }

    public final void toggle() {
        phase = 1 - phase;
        ContactList.refreshTitle();
    }

    public final String getClockText() {
        if (phase == 0) {
            return TimeUtil.getDateText(false) + TimeUtil.getExtraText();
        } else {
            Calendar cal = Calendar.getInstance();
            return Resources.twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" + Resources.twoDigits(cal.get(Calendar.MINUTE));
        }
    }
}
