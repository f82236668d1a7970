/*
 * Animates a ticker on a displayable from a timer. Mode 1 blinks the caption, counting position
 * down to 0. Mode 2 scrolls it one character per run. Both stop when the displayable is hidden.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

public final class MarqueeTask extends TimerTask {

    private Displayable display;
    private String text;
    private int position;
    private int mode;

    public MarqueeTask(Displayable display, String caption, int initialPos, int mode) {
        this.display = display;
        this.text = caption;
        ScreenManager.getTitleText(display);
        this.position = (mode == 1) ? initialPos : 0;
        this.mode = mode;
    }

    public final void run() {
        // Ends when mode 1 reaches 0 or the screen is hidden; the final ticker is shown and the
        // task cancelled.
        boolean done = ((mode == 1) && (position == 0)) || !display.isShown();
        if (done) {
            showUrl();
            cancel();
            return;
        }
        switch (mode) {
            case 1:
                // Even positions show the caption and odd ones a blank, so an initial 6 gives
                // three blinks before stopping.
                ScreenManager.showTicker(display, (position & 1) == 0 ? text : " ");
                position--;
                break;
            case 2:
                ScreenManager.showTicker(display, text.substring(position));
                position++;
                // Wraps once fewer than 5 characters would remain, e.g. a 10-character caption
                // shows substrings from 0 to 5 and then restarts.
                if (position > text.length() - 5) {
                    position = 0;
                }
                break;
        }
    }

    public final void showUrl() {
        ScreenManager.showTicker(display, "www.messenger.example");
    }
}
