/*
 * Exercises TextForm and ScreenManager in the running phone: wrapping and text readback, scrolling
 * by key, nested dialogs and lists answering commands, and the about screen fetching a version
 * over HTTP. Private ScreenManager fields such as okCommand and messageForm are read by reflection
 * through field, so the tests fire the same command objects the screens hold.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TextFormTest {
    static final String TEXT = "one two three four five six seven eight nine ten eleven twelve thirteen "
            + "fourteen fifteen sixteen seventeen eighteen nineteen twenty";

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void longTextWrapsWithinWidth() {
        TextForm form = new TextForm(null);
        ScreenManager.appendText(form, TEXT, 0, 0);
        ScreenManager.appendText(form, "a\nb", 0, 1);
        // The long text must spread over more than three lines, and no line may be wider than the
        // form.
        assertTrue(form.getLineCount() > 3);
        int spacing = form.getFont(0).getHeight();
        for (int i = 0; i < form.lines.size(); i++) {
            assertTrue(((TextLine) form.lines.elementAt(i)).getWidth(spacing) <= form.width);
        }
        // Readback by message index: 0 gives the long text alone and 1 gives a, newline, b. With
        // full, 0 gives both, joined by the newline separator.
        assertEquals(TEXT, form.getText(0, false).trim());
        assertEquals("a\nb", form.getText(1, false).trim());
        assertEquals(TEXT + "\na\nb", form.getText(0, true).trim());
    }

    @Test
    public void downKeyScrollsAndTellsListener() {
        TextForm form = new TextForm(null);
        final int[] keys = new int[1];
        form.listener = new CanvasListener() {
            public void updateCommands(BaseCanvas canvas) { }
            public void onHide(BaseCanvas canvas) { }
            public void onKey(BaseCanvas canvas, int key, int type) { keys[0]++; }
        };
        // Message 0 fills exactly one line, so one down press moves the top line into message 1,
        // and the listener counts that key.
        form.addText("first", 0, 1, 0).endMessage(0);
        ScreenManager.appendText(form, TEXT, 0, 1);
        assertEquals(0, form.getSelectedMessage());
        form.keyPressed(form.getKeyCode(Canvas.DOWN));
        assertEquals(1, form.getSelectedMessage());
        assertEquals(1, keys[0]);
        form.keyPressed(form.getKeyCode(Canvas.UP));
        assertEquals(0, form.getSelectedMessage());
    }

    static Object field(String name) throws Exception {
        Field field = ScreenManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** A dialog opens a dialog, then a list, which opens a list: each answers its own commands. */
    @Test
    public void dialogsOpenedByTheListenerTakeCommands() throws Exception {
        // Each answer asks for the id given when the current screen was opened: 7, then 8, 9 and
        // 10. The 1s expected below are what each of these four calls returns.
        final int[] ids = new int[4];
        CommandListener chain = new CommandListener() {
            int step;
            public void commandAction(Command command, Displayable screen) {
                ids[step] = ScreenManager.getCommandIdFor(command, 7 + step);
                step++;
                // The first answer opens a second form and later answers open lists, so the chain
                // runs form, form, list, list.
                if (step == 1) ScreenManager.showForm("t", "m", 2, this, 8);
                else ScreenManager.showList("t", new String[] { "a" }, this, 7 + step, false);
            }
        };
        ScreenManager.showForm("t", "m", 2, chain, 7);
        Command ok = (Command) field("okCommand");
        ScreenManager.getInstance().commandAction(ok, (Displayable) field("messageForm"));
        ScreenManager.getInstance().commandAction(ok, (Displayable) field("messageForm"));
        ScreenManager.getInstance().commandAction(List.SELECT_COMMAND, (Displayable) field("listScreen"));
        ScreenManager.getInstance().commandAction(List.SELECT_COMMAND, (Displayable) field("listScreen"));
        assertArrayEquals(new int[] { 1, 1, 1, 1 }, ids);
        // After back on the last list, the ok command asked for id 11 gives -1.
        ScreenManager.getInstance().commandAction((Command) field("backCommand"), (Displayable) field("listScreen"));
        assertEquals(-1, ScreenManager.getCommandIdFor(ok, 11));
    }

    @Test
    public void aboutScreenShowsVersionAndUpdate() throws Exception {
        // A local HTTP server on a free port answers every request with 9.9.9. Naming it as the
        // HTTP proxy routes the update check to it whatever address is requested.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] body = "9.9.9".getBytes();
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            ScreenManager.showInfo(null);
            TextForm form = ScreenManager.getCurrentForm();
            assertTrue(form.getText(-1, true).indexOf(LocaleInfo.translate("L0") + ": " + jimm.Jimm.version) >= 0);
            assertNotNull(ImageCache.getLogo());
            Field field = ScreenManager.class.getDeclaredField("checkUpdateCommand");
            field.setAccessible(true);
            ScreenManager.getInstance().commandAction((Command) field.get(null), form);
            // The check runs in the background, so the form is polled for up to 5 seconds.
            for (int i = 0; i < 50 && form.getText(-1, true).indexOf("9.9.9") < 0; i++) Thread.sleep(100);
            assertTrue(form.getText(-1, true).indexOf("9.9.9") >= 0);
        } finally {
            server.stop(0);
            System.clearProperty("http.proxyHost");
        }
    }
}
