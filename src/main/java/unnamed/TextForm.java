/*
 * Keeps every added text, image and break piece in order and hands each one to Formatter.place,
 * which wraps it into TextLines through line, newLine and put while x tracks how far the current
 * line is filled. A change of width, font size or margin clears the lines and places all the
 * pieces again, so the pieces are the source and the lines are only a derived layout. Painting
 * starts at topLine and stops once the area is filled. changed repaints at once unless beginUpdate
 * has been called and endUpdate has not yet closed it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrolling text view. The added pieces are kept so that a new width, font size or margin can
 * wrap them again (Formatter.place); the wrapped lines are TextLines of LineItems.
 */
public final class TextForm extends BaseCanvas {
    /**
     * Every piece in the order it was added; only clear empties it, so relayout can always rebuild
     * the lines from it.
     */
    private final Vector parts = new Vector();
    final Vector lines = new Vector();
    int x;
    int width;
    int margin;
    /**
     * Index into lines of the first painted row, clamped by scrollToLine and relayout to 0 through
     * size-1, or 0 when there are no lines.
     */
    int topLine;
    private int style;
    private String status;
    private boolean updating;

    public TextForm(String caption) {
        title = caption;
        width = getWidth();
    }

    public void setFontSize(int size) {
        fontSize = size;
        relayout();
    }

    public void setMargin(int margin) {
        this.margin = margin;
        relayout();
    }

    public void updateSize(int width, int height) {
        this.width = width;
        relayout();
    }

    protected void sizeChanged(int w, int h) {
        updateSize(w, h);
    }

    /** The message index of the first item on the top line, -1 when none. */
    public int getSelectedMessage() {
        // With no lines topLine is 0 and equals the size, so this check guards the lookup.
        if (topLine >= lines.size()) return -1;
        Vector items = ((TextLine) lines.elementAt(topLine)).items;
        for (int i = 0; i < items.size(); i++) {
            int index = ((LineItem) items.elementAt(i)).index;
            if (index >= 0) return index;
        }
        return -1;
    }

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
        repaint();
    }

    /** Lines holding something (a trailing empty line is where the next piece goes). */
    public int getLineCount() {
        int n = lines.size();
        // Example: three lines whose last has no items count as two.
        return n > 0 && line().items.size() == 0 ? n - 1 : n;
    }

    public TextForm addText(String text, int color, int font, int itemIndex) {
        return add(new LineItem(text, null, color, font, itemIndex, 0, 0));
    }

    public TextForm addImage(Image image, String alt, int width, int height, int itemIndex) {
        return add(new LineItem(alt, image, 0, 0, itemIndex, width, height));
    }

    /** The next piece starts on a new line. */
    public void endMessage(int itemIndex) {
        // Stored as a piece with no text or image and a width of -1, so a relayout places the
        // break again too.
        add(new LineItem(null, null, 0, 0, itemIndex, -1, 0));
    }

    public void scrollToLine(int line) {
        topLine = Math.max(0, Math.min(line, lines.size() - 1));
        changed();
    }

    public void setItemIndex(int itemIndex) {
        endMessage(itemIndex);
    }

    /** The text of the message's items; when full, of every message from it on. */
    public String getText(int itemIndex, boolean full) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = (TextLine) lines.elementAt(i);
            boolean found = false;
            for (int j = 0; j < line.items.size(); j++) {
                LineItem item = line.getItem(j);
                // With full set, itemIndex 1 also takes the items of messages 2, 3 and on, but
                // never those of message 0.
                if (item.text != null && (item.index == itemIndex || full && item.index > itemIndex)) {
                    text.append(item.text);
                    found = true;
                }
            }
            // A line's separator is appended only when that line gave text, so breaks from other
            // messages do not leak into the result.
            if (found && line.separator != 0) text.append(line.separator);
        }
        return text.toString();
    }

    public void reset() {
        // Unlike clear, this keeps the pieces and lines and resets only the scroll position and
        // the centring style.
        topLine = 0;
        style = 0;
    }

    public void clear() {
        parts.removeAllElements();
        lines.removeAllElements();
        x = 0;
        topLine = 0;
        status = null;
        changed();
    }

    /** 3 = the about screen: lines centred. */
    public void setStyle(int style) {
        this.style = style;
    }

    public void render() {
        relayout();
    }

    public void setStatus(String status) {
        this.status = status;
        changed();
    }

    protected void moveSelection(int step) {
        scrollToLine(topLine + step);
    }

    protected void paintContent(Graphics g, int top, int height) {
        int spacing = getFont(0).getHeight();
        int y = top;
        for (int i = topLine; i < lines.size() && y < top + height; i++) {
            TextLine line = (TextLine) lines.elementAt(i);
            line.paint(style == 3 ? (getWidth() - line.getWidth(spacing)) / 2 : margin, y, g, spacing, this);
            y += line.getHeight(spacing);
        }
        if (status != null) {
            g.setColor(textColor);
            g.setFont(getFont(0));
            // The status is anchored to the bottom edge of the area and is drawn over any line
            // that reaches it.
            g.drawString(status, margin, top + height, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    private TextForm add(LineItem part) {
        parts.addElement(part);
        // Only the new piece is placed onto the existing layout; a full relayout is left to size,
        // font and margin changes.
        Formatter.place(this, part);
        changed();
        return this;
    }

    private void relayout() {
        // x is reset along with the lines, so the first piece starts again at the left edge.
        lines.removeAllElements();
        x = 0;
        for (int i = 0; i < parts.size(); i++) {
            Formatter.place(this, (LineItem) parts.elementAt(i));
        }
        // A wider layout can leave fewer lines than before, with topLine past the end, so it is
        // clamped again.
        topLine = Math.max(0, Math.min(topLine, lines.size() - 1));
        changed();
    }

    private void changed() {
        if (!updating) repaint();
    }

    TextLine line() {
        // The first line is created on demand, so callers always get a line to add to.
        if (lines.size() == 0) lines.addElement(new TextLine());
        return (TextLine) lines.lastElement();
    }

    void newLine(char separator) {
        // The separator is stored on the line being closed, and getText appends it after that
        // line's text.
        line().separator = separator;
        lines.addElement(new TextLine());
        x = 0;
    }

    void put(LineItem item) {
        TextLine line = line();
        line.items.addElement(item);
        line.cachedHeight = -1;
        x += item.width;
    }
}
