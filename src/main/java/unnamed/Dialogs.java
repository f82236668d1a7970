package unnamed;

import javax.microedition.lcdui.Displayable;

public final class Dialogs {
    public static void showDialog(String text, Displayable previous) {
    }
}
