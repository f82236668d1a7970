package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The login end to end: the app against the stub server of stubs/, as the README starts it. */
public class LoginTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/Server.java", "stubs/accounts.txt").inheritIO().start();
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", 5190).close();
                break;
            } catch (Exception e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
        Phone.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        MessageQueue.sender.flush();
        server.destroy();
        ContactList.getInstance().show();
        Phone.shown(ContactList.class);
    }

    private static void login(String number, String password, boolean md5) throws Exception {
        MessageQueue.sender.flush();
        ContactList.getInstance().setCaption("");
        AccountForm form = new AccountForm(ContactList.getInstance());
        String[] values = { number, password, "127.0.0.1", "5190" };
        for (int i = 0; i < values.length; i++) ((TextField) form.get(i)).setString(values[i]);
        Field ok = AccountForm.class.getDeclaredField("ok");
        ok.setAccessible(true);
        Options.boolSettings[14] = md5;
        form.commandAction((Command) ok.get(form), form);
        // The caption shows the session's progress until the login is done ("R2", 100%) or has failed.
        for (int i = 0; i < 500 && !ContactList.getInstance().title.startsWith("R2") && Options.worker.isAlive(); i++) Thread.sleep(20);
    }

    private static TextForm info(String number, String nick) throws Exception {
        ContactList.getInstance().show();
        Phone.shown(ContactList.class);
        ScreenManager.showContactForm(number, nick);
        return (TextForm) Phone.shown(TextForm.class);
    }

    @Test
    public void loginShowsRosterOfflineMessagesAndInfo() throws Exception {
        Options.intSettings[29] = 1; // the account's privacy mode: the login leaves its roster unchanged
        login("111111", "alice11", false);
        assertEquals("111111", Options.soundFiles[0]);
        assertEquals("Bob", ContactList.findContact("222222").getString(1));
        ChatScreen chat = ContactData.findChat("222222");
        assertEquals(1, chat.messages.size());
        assertTrue(chat.screen.getText(0, true).indexOf("Hi Alice") >= 0);

        TextForm info = info("222222", "Bob");
        for (int i = 0; i < 50 && info.getText(2, true).indexOf("Robert") < 0; i++) Thread.sleep(100);
        assertTrue(info.getText(2, true).indexOf("Robert") >= 0);

        // The next login finds the roster unchanged (19/15) and the offline messages deleted.
        Event bob = ContactList.findContact("222222");
        login("111111", "alice11", true);
        assertEquals("R2 100%", ContactList.getInstance().title);
        assertSame(bob, ContactList.findContact("222222"));
        assertEquals(1, ContactData.findChat("222222").messages.size());
    }

    @Test
    public void wrongPasswordShowsItsAlert() throws Exception {
        login("111111", "wrong", false);
        Options.worker.join(5000);
        assertEquals("e6 error_111", ((Alert) Phone.shown(Alert.class)).getString());
        login("111111", "wrong", true);
        Options.worker.join(5000);
        assertEquals("e6 error_111", ((Alert) Phone.shown(Alert.class)).getString());
    }

    @Test
    public void extraStatusIsHeldByTheServer() throws Exception {
        login("222222", "bob22", false);
        ValueEditor editor = new ValueEditor(ContactList.getInstance());
        ChoiceList list = (ChoiceList) Phone.shown(ChoiceList.class);
        list.setSelected(3);
        editor.commandAction(List.SELECT_COMMAND, list);
        editor.commandAction(List.SELECT_COMMAND, (TextBox) Phone.shown(TextBox.class));
        Thread.sleep(100);
        editor.commandAction(List.SELECT_COMMAND, (TextBox) jimm.Jimm.display.getCurrent());
        assertEquals(3, Options.intSettings[28]);

        TextForm info = info("222222", "Bob");
        String hex = "756e6e616d65642d7873743a00000003"; // Groups.entries[2]
        for (int i = 0; i < 50 && info.getText(0, true).indexOf(hex) < 0; i++) Thread.sleep(100);
        assertTrue(info.getText(0, true).indexOf(hex) >= 0);
    }

    @Test
    public void backgroundDownloadsFromTheServer() throws Exception {
        BaseCanvas.background = null;
        Options.intSettings[30] = 2;
        Options.stringSettings[18] = "http://127.0.0.1:8080/back.png";
        ScreenManager.loadBackground();
        for (int i = 0; i < 100 && BaseCanvas.background == null; i++) Thread.sleep(20);
        assertNotNull(BaseCanvas.background);
        Options.stringSettings[18] = "http://127.0.0.1:8080/none.png";
        ScreenManager.loadBackground();
        for (int i = 0; i < 100 && Options.intSettings[30] == 2; i++) Thread.sleep(20);
        assertEquals(0, Options.intSettings[30]);
    }
}
