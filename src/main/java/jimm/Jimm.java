/*
 * Starts the client once: loads settings, builds the screen manager and the contact list as main
 * screen, adds its four menu commands with this MIDlet as their listener, shows it and starts the
 * clock. Menu picks open the account form, the extra status editor or the info screen, or shut
 * down; shutdown disconnects the sender and cancels the timer. Settings are loaded before
 * ContactList is first touched, since its class setup reads the stored roster and rebuild() reads
 * Options.boolSettings.
 */
package jimm;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountForm;
import unnamed.BaseCanvas;
import unnamed.ClockTimer;
import unnamed.ContactList;
import unnamed.LocaleInfo;
import unnamed.MessageQueue;
import unnamed.Options;
import unnamed.ScreenManager;
import unnamed.ValueEditor;

/**
 * The MIDlet that the phone starts: settings, screens, the main screen's commands and the clock.
 */
public class Jimm extends MIDlet implements CommandListener {
    public static Display display;
    public static Jimm app;
    public static String version = "1.0";
    public static String extraInfo;
    public Timer timer = new Timer();
    public BaseCanvas mainScreen;

    private Command connectCommand;
    private Command statusCommand;
    private Command aboutCommand;
    private Command exitCommand;

    public static void setBusy(boolean busy) {
        // Busy sends the MIDlet to the background; the phone brings it back on request.
        display.setCurrent(busy ? null : app.mainScreen);
    }

    protected void startApp() {
        // The phone calls startApp again after a pause; the static app guard keeps it from
        // building a second set of screens and clocks.
        if (app != null) return;
        app = this;
        display = Display.getDisplay(this);
        // The descriptor's MIDlet-Version replaces the built-in 1.0 only when that attribute
        // exists.
        if (getAppProperty("MIDlet-Version") != null) version = getAppProperty("MIDlet-Version");
        new Options();
        new ScreenManager();
        mainScreen = ContactList.getInstance();
        connectCommand = new Command(LocaleInfo.translate("connect"), Command.SCREEN, 1);
        statusCommand = new Command(LocaleInfo.translate("xstatus"), Command.SCREEN, 2);
        aboutCommand = new Command(LocaleInfo.translate("about"), Command.SCREEN, 3);
        exitCommand = new Command(LocaleInfo.translate("exit"), Command.EXIT, 4);
        mainScreen.addCommand(connectCommand);
        mainScreen.addCommand(statusCommand);
        mainScreen.addCommand(aboutCommand);
        mainScreen.addCommand(exitCommand);
        mainScreen.setCommandListener(this);
        ScreenManager.applyColors(mainScreen);
        mainScreen.show();
        ContactList.clock = new ClockTimer();
        ContactList.clock.start();
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == connectCommand) {
            new AccountForm(screen);
        } else if (command == statusCommand) {
            // The status editor returns to whatever is showing now, not to the screen the command
            // came from.
            new ValueEditor(display.getCurrent());
        } else if (command == aboutCommand) {
            ScreenManager.showInfo(screen);
        } else if (command == exitCommand) {
            // notifyDestroyed does not call destroyApp, so the cleanup runs here first.
            destroyApp(true);
            notifyDestroyed();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        MessageQueue.sender.disconnect();
        timer.cancel();
    }
}
