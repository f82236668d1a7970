package unnamed;

public final class IconSet {
    public static SpriteImage sprites = new SpriteImage();

    public IconSet(boolean incoming, long time, int lineCount, boolean hasLink) {
    }

    public boolean hasLink() {
        return false;
    }
}
