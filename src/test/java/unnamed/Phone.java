package unnamed;

import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator's headless phone, as the host does, for the tests. */
final class Phone {
    static synchronized void start() {
        if (jimm.Jimm.app == null) {
            Headless.main(new String[] { "--appclassloader", "system", "jimm.Jimm" });
        }
    }

    /** The phone shows a screen a moment after setCurrent: waits for one of this type. */
    static Object shown(Class type) throws InterruptedException {
        for (int i = 0; i < 250 && !type.isInstance(jimm.Jimm.display.getCurrent()); i++) Thread.sleep(20);
        return jimm.Jimm.display.getCurrent();
    }
}
