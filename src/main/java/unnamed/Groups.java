/*
 * Holds the extra-status capability table, built once at class load, plus two helpers for contact
 * events and screens.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

/** The extra-status table: one 16-byte capability block per status. */
public final class Groups {
    public static byte[][] entries = new byte[37][];

    static {
        byte[] prefix = "unnamed-xst:".getBytes();
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new byte[16];
            System.arraycopy(prefix, 0, entries[i], 0, 12);
            // Bytes 12 to 14 stay zero and the last byte is i + 1, so entry 0 ends in 1 and entry
            // 36 ends in 37.
            entries[i][15] = (byte) (i + 1);
        }
    }

    public static boolean isGroupEvent(Event event) {
        return event == null || !event.onRoster;
    }

    public static void handle(Object target) {
        if (target == null || target instanceof Displayable) new ValueEditor((Displayable) target);
    }
}
