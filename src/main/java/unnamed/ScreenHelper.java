/*
 * Shows screens on the display and keeps one step of back history.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/** Remembers the screen shown through show() and the one before it. */
public final class ScreenHelper {
    private static Displayable current;
    private static Displayable previous;

    public static void show(Displayable screen) {
        // Showing the current screen again leaves previous alone. goBack swaps the two, so two
        // backs return to the start.
        if (screen != current) {
            previous = current;
            current = screen;
        }
        jimm.Jimm.display.setCurrent(screen);
    }

    public static void refresh() {
        // Reads the display rather than the field, so screens set elsewhere are repainted too, but
        // only a Canvas.
        Displayable screen = getCurrentScreen();
        if (screen instanceof Canvas) ((Canvas) screen).repaint();
    }

    public static Displayable getCurrentScreen() {
        return jimm.Jimm.display.getCurrent();
    }

    public static void goBack() {
        if (previous != null) show(previous);
    }
}
