package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ScreenHelper {
    public static void refresh() { }
    public static Displayable getCurrentScreen() { return null; }
    public static void goBack() { }
}
