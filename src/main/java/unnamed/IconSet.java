package unnamed;

/** The facts of one chat message; sprites holds the message icons, frames of /messages.png. */
public final class IconSet {
    public static SpriteImage sprites = new SpriteImage();

    public boolean incoming;
    public long time;
    public int lineCount;
    private boolean link;

    public IconSet(boolean incoming, long time, int lineCount, boolean hasLink) {
        this.incoming = incoming;
        this.time = time;
        this.lineCount = lineCount;
        this.link = hasLink;
    }

    public boolean hasLink() {
        return link;
    }
}
