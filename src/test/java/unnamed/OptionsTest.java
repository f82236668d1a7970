package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void soundSwitchSurvivesRestart() {
        Phone.start();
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
            RecordStore.deleteRecordStore("corepageroptions");
        } catch (RecordStoreNotFoundException e) {
        }
        Options.intSettings[14] = 3;
        Options.boolSettings[15] = false;
        new Options();
        assertEquals(10, Options.intSettings[14]);
        assertTrue(Options.boolSettings[15]);
    }

    @Test
    public void emptyNumberShowsError117() throws Exception {
        Phone.start();
        ErrorLog.entries.removeAllElements();
        try {
            new ServerLoginSession("", "", "127.0.0.1", "1").connectWithRetry();
        } catch (ErrorLog e) {
        }
        assertEquals(117, ((ErrorLog) ErrorLog.entries.firstElement()).code);
        Alert alert = (Alert) Phone.shown(Alert.class);
        assertEquals("e6 error_117", alert.getString());
    }
}
