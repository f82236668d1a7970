/*
 * Checks that Options persists to the record store. Each test starts the phone, changes a setting
 * or the store, then builds a new Options to reload it. Failures are observed through
 * ErrorLog.entries, cleared first so the code read belongs to this test, and through the alert
 * text shown on the phone.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void soundSwitchSurvivesRestart() {
        Phone.start();
        // Two presses of key 42 (*) flip the sound switch and then flip it back; a reload after
        // each press shows the change was saved.
        boolean before = Options.boolSettings[15];
        ScreenManager.handleMenuAction(null, 42, 0, 1); // * runs action 10 by default
        new Options();
        assertEquals(!before, Options.boolSettings[15]);
        ScreenManager.handleMenuAction(null, 42, 0, 1);
        new Options();
        assertEquals(before, Options.boolSettings[15]);
    }

    @Test
    public void freshStoreGivesDefaults() throws Exception {
        Phone.start();
        Options.save();
        try {
            // With the store deleted the next load starts from nothing; a store that is already
            // missing is ignored.
            RecordStore.deleteRecordStore("corepageroptions");
        } catch (RecordStoreNotFoundException e) {
        }
        Options.intSettings[14] = 3;
        Options.boolSettings[15] = false;
        Options.stringSettings[0] = null; // as on the first start, before the defaults are set
        new Options();
        // The values changed before the load come back as defaults: 10, true and an empty account
        // number.
        assertEquals(10, Options.intSettings[14]);
        assertTrue(Options.boolSettings[15]);
        assertEquals("", Options.account[0]);
    }

    @Test
    public void failedSaveShowsError172() throws Exception {
        Phone.start();
        ContactList.getInstance().show(); // no alert of an earlier test stays on
        Phone.shown(ContactList.class);
        ErrorLog.entries.removeAllElements();
        // Holding the store open makes the save fail, and the finally block closes it even if the
        // save throws.
        RecordStore open = RecordStore.openRecordStore("corepageroptions", true);
        try {
            Options.save(); // the open store cannot be deleted
        } finally {
            open.closeRecordStore();
        }
        assertEquals(172, ((ErrorLog) ErrorLog.entries.lastElement()).code);
        assertEquals("e6 error_172", ((Alert) Phone.shown(Alert.class)).getString());
        ContactList.getInstance().show();
        Phone.shown(ContactList.class);
    }

    @Test
    public void emptyNumberShowsError117() throws Exception {
        Phone.start();
        ErrorLog.entries.removeAllElements();
        // A local socket with backlog 1 gives a real port. The empty number must end the login
        // with error 117, and accept timing out after 200 ms shows that no connection was made.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new ServerLoginSession("", "", "127.0.0.1", "" + server.getLocalPort()).connectWithRetry();
        assertEquals(117, ((ErrorLog) ErrorLog.entries.firstElement()).code);
        Alert alert = (Alert) Phone.shown(Alert.class);
        assertEquals("e6 error_117", alert.getString());
        server.setSoTimeout(200);
        try {
            server.accept();
            fail("connected");
        } catch (SocketTimeoutException e) {
        } finally {
            server.close();
        }
    }
}
