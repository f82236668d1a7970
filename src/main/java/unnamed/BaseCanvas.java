package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas {
    public CanvasListener listener;
    public int textColor;
    public String title;
    public int type;

    public static void setBackground(Image image) {
    }

    public void setCaption(String caption) {
        title = caption;
    }

    public void setColors(int background, int text, int border, int header, int listText) {
        textColor = text;
    }

    public Font getFont(int size) {
        return Font.getDefaultFont();
    }

    public void show() {
        jimm.Jimm.display.setCurrent(this);
    }

    protected void paint(Graphics g) {
    }
}
