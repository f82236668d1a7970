/*
 * Exception with a code, a detail and a fatal mark; log() keeps the ten most recent in a shared
 * vector and prints each message.
 */
package unnamed;

import java.util.Vector;

public final class ErrorLog extends Exception {
    public int code;
    public int detail;
    public boolean fatal;
    /** The last few errors logged. */
    static final Vector entries = new Vector();

    public ErrorLog(int code, int detail) {
        this(code, detail, false);
    }

    public ErrorLog(int code, int detail, boolean fatal) {
        // Message example: code 3, detail 1, fatal gives "error 3.1 fatal".
        super("error " + code + "." + detail + (fatal ? " fatal" : ""));
        this.code = code;
        this.detail = detail;
        this.fatal = fatal;
    }

    public static void log(ErrorLog error) {
        synchronized (entries) {
            if (entries.size() >= 10) entries.removeElementAt(0);
            entries.addElement(error);
        }
        System.out.println(error.getMessage());
    }
}
