/*
 * Error alerts shown over the current screen, which comes back once the alert is dismissed.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

public final class Alerts {
    /** Shows text in an alert over the current screen until dismissed. */
    public static void show(String text) {
        Alert alert = new Alert(null, text, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Displayable current = Jimm.display.getCurrent();
        // setCurrent(alert, next) rejects a null next screen or an Alert as next, so those cases
        // use the one-argument form.
        if (current == null || current instanceof Alert) {
            Jimm.display.setCurrent(alert);
        } else {
            Jimm.display.setCurrent(alert, current);
        }
    }
}
