/*
 * Exposes the frames of /icons.png through one shared instance built at class load.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** The general icons, frames of /icons.png. */
public final class ImageList {
    public static ImageList icons = new ImageList("/icons.png");

    private final SpriteImage sprite = new SpriteImage();

    private ImageList(String path) {
        try {
            // A load failure is swallowed, so a missing image never stops the class from loading.
            sprite.load(path, -1, -1);
        } catch (IOException ignored) {
        }
    }

    public Image getImage(int index) {
        return sprite.getFrame(index);
    }
}
