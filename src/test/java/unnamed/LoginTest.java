/*
 * Runs the app end to end against a stub server, started as a separate Java process listening on
 * port 5190; the class waits for the port before starting the phone. Each test logs in through
 * AccountForm by filling its four fields and firing its private ok command, then reads the alert
 * that closes the login. Other screens are reached by waiting on Phone.shown. After all tests the
 * connection is dropped, the server is killed, and the contact list is shown again, so later test
 * classes start from it.
 */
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
        // Polls the port every 100 ms; once more than 300 tries have failed, about 30 seconds, the
        // last connect error is thrown.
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
        MessageQueue.sender.disconnect();
        server.destroy();
        ContactList.getInstance().show();
        Phone.shown(ContactList.class);
    }

    /** Logs in through the account form; gives the alert that ends the login (pending messages or an error). */
    private static String login(String number, String password, boolean md5) throws Exception {
        // Drops any earlier session first, so each login starts from a closed connection.
        MessageQueue.sender.disconnect();
        AccountForm form = new AccountForm(ContactList.getInstance());
        String[] values = { number, password, "127.0.0.1", "5190" };
        for (int i = 0; i < values.length; i++) ((TextField) form.get(i)).setString(values[i]);
        // ok is private, so it is read by reflection in order to press the form's own command.
        Field ok = AccountForm.class.getDeclaredField("ok");
        ok.setAccessible(true);
        // The md5 flag is stored in boolSettings[14] before the command fires, so the login
        // started by the command sees it.
        Options.boolSettings[14] = md5;
        form.commandAction((Command) ok.get(form), form);
        // Waits first for the contact list and then for the alert that follows it.
        Phone.shown(ContactList.class);
        return ((Alert) Phone.shown(Alert.class)).getString();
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
        assertEquals("Dave", login("111111", "alice11", false)); // awaiting authorisation
        assertEquals("111111", Options.account[0]);
        assertEquals("Bob", ContactList.findContact("222222").getString(1));
        ChatScreen chat = ContactData.findChat("222222");
        assertEquals(1, chat.messages.size());
        assertTrue(chat.screen.getText(0, true).indexOf("Hi Alice") >= 0);

        TextForm info = info("222222", "Bob");
        // The info form fills in later, so this waits up to 5 seconds for the real name to appear.
        for (int i = 0; i < 50 && info.getText(2, true).indexOf("Robert") < 0; i++) Thread.sleep(100);
        assertTrue(info.getText(2, true).indexOf("Robert") >= 0);

        // The next login finds the roster unchanged (19/15) and the offline messages deleted.
        Event bob = ContactList.findContact("222222");
        assertEquals("Dave", login("111111", "alice11", true));
        // assertSame shows the second login kept the same Event object rather than rebuilding the
        // roster.
        assertSame(bob, ContactList.findContact("222222"));
        assertEquals(1, ContactData.findChat("222222").messages.size());
    }

    @Test
    public void wrongPasswordShowsItsAlert() throws Exception {
        // Both login forms give the same error 111 alert for a wrong password.
        assertEquals("e6 error_111", login("111111", "wrong", false));
        assertEquals("e6 error_111", login("111111", "wrong", true));
    }

    @Test
    public void extraStatusIsHeldByTheServer() throws Exception {
        assertEquals("Grandma", login("222222", "bob22", false));
        // Picks row 3 of the list, confirms the text box, waits up to 2 seconds for the next
        // screen and confirms that too; the choice ends up in setting 28.
        ValueEditor editor = new ValueEditor(ContactList.getInstance());
        ChoiceList list = (ChoiceList) Phone.shown(ChoiceList.class);
        list.setSelected(3);
        editor.commandAction(List.SELECT_COMMAND, list);
        TextBox name = (TextBox) Phone.shown(TextBox.class);
        editor.commandAction(List.SELECT_COMMAND, name);
        for (int i = 0; i < 100 && jimm.Jimm.display.getCurrent() == name; i++) Thread.sleep(20);
        editor.commandAction(List.SELECT_COMMAND, jimm.Jimm.display.getCurrent());
        assertEquals(3, Options.intSettings[28]);

        TextForm info = info("222222", "Bob");
        String hex = "756e6e616d65642d7873743a00000003"; // Groups.entries[2]
        // Waits up to 5 seconds for the info form to show the expected text.
        for (int i = 0; i < 50 && info.getText(0, true).indexOf(hex) < 0; i++) Thread.sleep(100);
        assertTrue(info.getText(0, true).indexOf(hex) >= 0);
    }

    @Test
    public void backgroundDownloadsFromTheServer() throws Exception {
        // Setting 30 at 2 starts a download from the stub's HTTP port. An image that is found
        // fills BaseCanvas.background, and a missing one sets the setting back to 0.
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
