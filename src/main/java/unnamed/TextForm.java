package unnamed;

public final class TextForm extends BaseCanvas {
    public TextForm(String caption) {
    }

    public void setFontSize(int size) { }
    public void setMargin(int margin) { }
    public void updateSize(int width, int height) { }
    public int getSelectedMessage() { return -1; }
    public void beginUpdate() { }
    public void endUpdate() { }
    public int getLineCount() { return 0; }
    public TextForm addText(String text, int color, int font, int itemIndex) { return this; }
    public TextForm addImage(javax.microedition.lcdui.Image image, String alt, int width, int height, int itemIndex) { return this; }
    public void endMessage(int itemIndex) { }
    public void scrollToLine(int line) { }
    public void setItemIndex(int itemIndex) { }
    public String getText(int itemIndex, boolean full) { return ""; }
    public void reset() { }
    public void clear() { }
    public void setStyle(int style) { }
    public void render() { }
    public void setStatus(String status) { }
}
