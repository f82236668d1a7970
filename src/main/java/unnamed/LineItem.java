package unnamed;

import javax.microedition.lcdui.Image;

public final class LineItem {
    public int color;
    public Image image;
    public String text;
    public int font;

    public int getHeight(int lineSpacing) { return 0; }
    public int getWidth(int lineSpacing) { return 0; }
}
