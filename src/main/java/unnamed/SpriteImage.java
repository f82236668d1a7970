package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class SpriteImage {
    public int frameWidth;
    public int frameHeight;

    public void load(String path, int width, int height) throws IOException {
    }

    public Image getFrame(int index) {
        return null;
    }
}
