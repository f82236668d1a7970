/*
 * One laid-out row of text and image items that are drawn left to right and bottom-aligned to the
 * tallest item. The row height is computed lazily and cached; the width is summed on every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextLine {

    public final Vector items;
    /**
     * -1 means not yet computed; getHeight fills it once, so callers must reset it to -1 after
     * changing items.
     */
    public int cachedHeight;
    public int maxWidth;
    public char separator;

    public TextLine() {
        this.items = new Vector();
        this.cachedHeight = -1;
        this.maxWidth = -1;
    }

    public final LineItem getItem(int index) {
        return (LineItem) items.elementAt(index);
    }

    public final int getHeight(int lineSpacing) {
        if (cachedHeight == -1) {
            // Starts at lineSpacing, so an empty row or a row of short items is still at least
            // that tall.
            cachedHeight = lineSpacing;
            for (int i = items.size() - 1; i >= 0; i--) {
                int h = getItem(i).getHeight(lineSpacing);
                if (h > cachedHeight) {
                    cachedHeight = h;
                }
            }
        }
        return cachedHeight;
    }

    public final int getWidth(int lineSpacing) {
        int totalWidth = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            totalWidth += getItem(i).getWidth(lineSpacing);
        }
        return totalWidth;
    }

    public final void setItemColor(int color) {
        int i = items.size() - 1;
        while (i >= 0) {
            LineItem item = getItem(i);
            // Only black (0) or white (0xFFFFFF) items are recoloured, so items with their own
            // colour keep it.
            if (item.color == 0 || item.color == 0xFFFFFF) {
                item.color = color;
            }
            i--;
        }
    }

    public final void paint(int x, int y, Graphics g, int lineSpacing, BaseCanvas canvas) {
        int count = items.size();
        int height = getHeight(lineSpacing);

        for (int i = 0; i < count; i++) {
            LineItem item = getItem(i);
            // Bottom-aligns each item: in a 20-pixel row, a 12-pixel item is drawn 8 pixels lower.
            int drawY = y + height - item.getHeight(lineSpacing);

            if (item.image != null) {
                g.drawImage(item.image, x, drawY, Graphics.TOP | Graphics.LEFT);
            } else if (item.text != null) {
                g.setColor(item.color);
                g.setFont(canvas.getFont(item.font));
                g.drawString(item.text, x, drawY, Graphics.TOP | Graphics.LEFT);
            }

            x += item.getWidth(lineSpacing);
        }
    }
}
