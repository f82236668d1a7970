/*
 * Draws every canvas the same way: background colour, the shared centred image, a header band with
 * the title and border line, then the subclass's content clipped to the area below. Presses and
 * repeats of UP or DOWN move the selection and repaint; every key event, releases included, is
 * then passed to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen with a caption header over the shared background. Subclasses draw below the header in
 * paintContent and move their selection in moveSelection; keys also go to the listener.
 */
public abstract class BaseCanvas extends Canvas {
    /**
     * One image shared by all canvases, drawn centred in the area under the header.
     */
    static Image background;

    public CanvasListener listener;
    public int textColor;
    public String title;
    public int type;
    public int bgColor = 0xFFFFFF;
    public int borderColor;
    public int headerColor = 0xC0C0C0;
    public int listColor;
    /** 2 small, 4 large, anything else medium. */
    public int fontSize;

    public static void setBackground(Image image) {
        background = image;
    }

    public void setCaption(String caption) {
        title = caption;
        repaint();
    }

    public void setColors(int background, int text, int border, int header, int listText) {
        bgColor = background;
        textColor = text;
        borderColor = border;
        headerColor = header;
        listColor = listText;
        repaint();
    }

    /** style 0 plain, 1 bold, at the canvas's font size. */
    public Font getFont(int style) {
        return Font.getFont(Font.FACE_SYSTEM, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                fontSize == 2 ? Font.SIZE_SMALL : fontSize == 4 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
    }

    public void show() {
        ScreenHelper.show(this);
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Font font = getFont(1);
        // The header is the bold font height plus 2 pixels; the border line sits at y = header and
        // the content starts one pixel lower.
        int header = font.getHeight() + 2;
        g.setColor(bgColor);
        g.fillRect(0, 0, w, h);
        if (background != null) {
            g.drawImage(background, w / 2, (h + header) / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(headerColor);
        g.fillRect(0, 0, w, header);
        g.setColor(borderColor);
        g.drawLine(0, header, w, header);
        if (title != null) {
            g.setColor(listColor);
            g.setFont(font);
            g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        }
        // The clip keeps paintContent from drawing over the header.
        g.setClip(0, header + 1, w, h - header - 1);
        paintContent(g, header + 1, h - header - 1);
    }

    /** Draws the content in the area from y = top, height pixels high. */
    protected void paintContent(Graphics g, int top, int height) {
    }

    /** Moves the selection by step (-1 up, 1 down). */
    protected void moveSelection(int step) {
    }

    protected void keyPressed(int key) {
        handleKey(key, 1);
    }

    protected void keyRepeated(int key) {
        handleKey(key, 2);
    }

    protected void keyReleased(int key) {
        handleKey(key, 3);
    }

    private void handleKey(int key, int kind) {
        int action = 0;
        try {
            // getGameAction throws for key codes that are not valid; such keys keep action 0 and
            // go only to the listener.
            action = getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }
        // Kind 3 is a release, so a held key moves the selection on press and on each repeat but
        // not again on release.
        if (kind != 3 && (action == UP || action == DOWN)) {
            moveSelection(action == UP ? -1 : 1);
            if (listener != null) listener.updateCommands(this);
            repaint();
        }
        if (listener != null) listener.onKey(this, key, kind);
    }

    protected void hideNotify() {
        if (listener != null) listener.onHide(this);
    }
}
