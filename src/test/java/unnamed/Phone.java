package unnamed;

import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator's headless phone, as the host does, for the tests. */
final class Phone {
    static synchronized void start() {
        if (jimm.Jimm.app == null) {
            Headless.main(new String[] { "--appclassloader", "system", "jimm.Jimm" });
        }
    }
}
