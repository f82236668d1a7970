package unnamed;

import java.io.IOException;

/** The facts of one chat message; sprites holds the message icons, frames of /messages.png. */
public final class IconSet {
    public static SpriteImage sprites = new SpriteImage();

    static {
        try {
            sprites.load("/messages.png", -1, -1);
        } catch (IOException ignored) {
        }
    }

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
