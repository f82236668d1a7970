package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageList {
    public static ImageList icons = new ImageList();

    public Image getImage(int index) {
        return null;
    }
}
