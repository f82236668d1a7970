/*
 * Timer task that calls toggle() on its ClockTimer each time it runs.
 */
package unnamed;

import java.util.TimerTask;

public final class ClockTask extends TimerTask {
    private ClockTimer clock;

    public ClockTask(ClockTimer clock) {
        this.clock = clock;
    }

    public final void run() {
        clock.toggle();
    }
}
