package unnamed;

import javax.microedition.lcdui.Image;

/** One piece of a TextForm line: a text run or an image, with the message it belongs to. */
public final class LineItem {
    public int color;
    public Image image;
    public String text;
    public int font;
    public int index;
    public int width;
    public int height;

    public LineItem(String text, Image image, int color, int font, int index, int width, int height) {
        this.text = text;
        this.image = image;
        this.color = color;
        this.font = font;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public int getHeight(int lineSpacing) { return height; }
    public int getWidth(int lineSpacing) { return width; }
}
