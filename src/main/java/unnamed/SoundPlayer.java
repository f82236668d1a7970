package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** The sound switch (boolSettings[15]) and the player of the event sounds. */
public final class SoundPlayer implements PlayerListener {
    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** Plays the resource sound file (a name without the leading "/") while sound is on. */
    public static void play(String file) {
        if (!enabled) return;
        try {
            Player player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/" + file), "audio/x-wav");
            player.addPlayerListener(new SoundPlayer());
            player.start();
        } catch (Throwable e) {
        }
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (event == END_OF_MEDIA || event == ERROR) player.close();
    }
}
