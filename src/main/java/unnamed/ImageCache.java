package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static Image getLogo() { return null; }
    public static void release() { }
}
