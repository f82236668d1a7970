package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** An image strip cut into equal frames, side by side. */
public class SpriteImage {
    public int frameWidth;
    public int frameHeight;
    private Image image;
    private Image[] frames;

    /** width -1: square frames of the image's height; height -1: the image's height. */
    public void load(String path, int width, int height) throws IOException {
        image = Image.createImage(path);
        frameHeight = height == -1 ? image.getHeight() : height;
        frameWidth = width == -1 ? image.getHeight() : width;
        frames = new Image[image.getWidth() / frameWidth];
    }

    public Image getFrame(int index) {
        if (frames[index] == null) {
            frames[index] = Image.createImage(image, index * frameWidth, 0, frameWidth, frameHeight, 0);
        }
        return frames[index];
    }
}
