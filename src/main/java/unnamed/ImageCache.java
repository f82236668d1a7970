/*
 * Loads /logo.png on first use and holds it in a static field until release drops it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Keeps the logo of the about screen until release. */
public final class ImageCache {
    private static Image logo;

    public static Image getLogo() {
        if (logo == null) {
            try {
                // A failed load leaves logo null, so the next call tries again and callers must
                // allow null.
                logo = Image.createImage("/logo.png");
            } catch (IOException ignored) {
            }
        }
        return logo;
    }

    public static void release() {
        logo = null;
        System.gc();
    }
}
