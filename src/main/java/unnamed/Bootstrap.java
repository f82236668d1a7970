package unnamed;

import java.io.IOException;

public final class Bootstrap {
    /** Loads the icon strip of the message icons, after the other icons and the background. */
    public static void init() {
        try {
            IconSet.sprites.load("/messages.png", -1, -1);
        } catch (IOException ignored) {
        }
    }
}
