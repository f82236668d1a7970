/*
 * Each call builds its own text box and listener; any command on the box goes back to the screen
 * passed in.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** A text box showing a text, with back to the screen before it. */
public final class Dialogs implements CommandListener {
    private final Displayable previous;

    private Dialogs(Displayable previous) {
        this.previous = previous;
    }

    public static void showDialog(String text, Displayable previous) {
        TextBox box = new TextBox(LocaleInfo.translate("text"), text,
                Math.max(1000, text == null ? 0 : text.length()), TextField.ANY);
        box.addCommand(new Command(LocaleInfo.translate("back"), Command.BACK, 1));
        box.setCommandListener(new Dialogs(previous));
        jimm.Jimm.display.setCurrent(box);
    }

    public void commandAction(Command command, Displayable screen) {
        jimm.Jimm.display.setCurrent(previous);
    }
}
