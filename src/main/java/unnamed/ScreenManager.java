/*
 * Drives the application's simple screens from static state: a message form with confirm/cancel or
 * OK/back, a choice list, an about screen with a delayed update check, and a contact-details text
 * form filled from a values array. The show methods store the caller's listener or the screen to
 * go back to in static fields, then register this manager as the command listener. commandAction
 * routes each press by comparing the source screen with those fields, either returning to
 * previousScreen or forwarding to the caller's listener. While a form or list waits for a reply,
 * pendingCommandMode holds the caller's mode so getCommandIdFor can turn commands into numeric
 * ids. A static initializer loads icon sprites and the background and fills the command-id table.
 * Configured keys are also mapped to actions, and the text of the last shown or logged message is
 * kept.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import jimm.Jimm;

/**
 * One instance serves as the command listener for every screen built here. The constructor
 * publishes it in manager, which the show methods pass to setCommandListener, so it must exist
 * before any of them runs; until then they register null.
 */
public final class ScreenManager implements CommandListener {
    /**
     * Commands are compared by identity throughout, so these single shared instances are what let
     * commandAction and commandRegistry recognize a press from any screen.
     */
    private static final Command okCommand         = new Command(LocaleInfo.translate("Y"),  Command.OK,     1);
    private static final Command backCommand       = new Command(LocaleInfo.translate("V"),  Command.BACK,   2);
    private static final Command confirmCommand    = new Command(LocaleInfo.translate("O6"), Command.OK,     1);
    private static final Command cancelCommand     = new Command(LocaleInfo.translate("q3"), Command.CANCEL, 2);
    private static final Command acceptCommand     = new Command(LocaleInfo.translate("W1"), Command.OK,     1);
    private static final Command closeCommand      = new Command(LocaleInfo.translate("W"),  Command.BACK,   2);
    private static final Command refreshCommand    = new Command(LocaleInfo.translate("W"),  Command.SCREEN, 10);
    private static final Command infoCommand       = new Command(LocaleInfo.translate("Y0"), Command.SCREEN, 3);
    private static final Command fullInfoCommand   = new Command(LocaleInfo.translate("Z0"), Command.SCREEN, 4);
    private static final Command checkUpdateCommand= new Command(LocaleInfo.translate("22"), Command.SCREEN, 1);
    private static final Command openCommand       = new Command(LocaleInfo.translate("v1"), Command.SCREEN, 1);

    /**
     * Caller's listener for the current message form or list. Each showForm or showList call
     * replaces it, so only the latest caller receives forwarded commands.
     */
    private static CommandListener listener;
    /**
     * Maps command objects to the ids returned by getCommandIdFor. List.SELECT_COMMAND shares id 1
     * with okCommand so that picking a list item reads as OK, and closeCommand and refreshCommand
     * both map to 6.
     */
    private static Hashtable commandRegistry = new Hashtable();
    /**
     * Screen restored on back or close. It is overwritten by showList, showAndRemember and by
     * showInfo when given a non-null screen.
     */
    private static Displayable previousScreen;
    private static ScreenManager manager;

    public static SpriteImage microIcons;
    public static SpriteImage clientIcons;

    private static Form messageForm;
    /**
     * Mode passed to showForm or showList. A value of -1 means nothing is awaiting a reply, and
     * getCommandIdFor answers only when the caller's mode matches.
     */
    private static int pendingCommandMode = -1;
    /**
     * About screen built by showInfo. It is reused across calls and set to null when closed or
     * when showForm runs.
     */
    private static TextForm currentForm;
    /**
     * Result of the update check: either the server's reply text or an "Error: " text. While it is
     * null the check is still due and showInfo prints an ellipsis.
     */
    private static String currentVersion;

    private static String lastMessage;
    /**
     * Time of the last press handled by dispatchAction, or -1 before any press and after a long
     * press has fired.
     */
    private static long lastKeyTime = -1;

    /**
     * Running item number used by fillInfo; every printed header or field line takes the next
     * value.
     */
    private static int itemIndex;
    /**
     * Header key that is printed just before the first item of its section, so a section with no
     * values shows no header.
     */
    private static String pendingHeader = null;
    /**
     * Contact details form. It is non-null while open, and updateInfo does nothing once it is
     * closed.
     */
    private static TextForm activeForm = null;

    public static String[] stateNames = {"c1", "m0", "n0"};
    public static String[] stateIcons = {"h6", "g6", "i6"};

    static {
        // Runs on first use of the class. Image load failures are swallowed, so the class still
        // initializes when resources or memory are missing.
        loadMicons();
        loadBackground();
        loadClients();
        Bootstrap.init();

        commandRegistry.put(okCommand, new Integer(1));
        commandRegistry.put(List.SELECT_COMMAND, new Integer(1));
        commandRegistry.put(backCommand, new Integer(2));
        commandRegistry.put(confirmCommand, new Integer(3));
        commandRegistry.put(cancelCommand, new Integer(4));
        commandRegistry.put(acceptCommand, new Integer(5));
        commandRegistry.put(closeCommand, new Integer(6));
        commandRegistry.put(refreshCommand, new Integer(6));
    }

    public ScreenManager() {
        manager = this;
    }

    /**
     * The SpriteImage is assigned before loading, so after an I/O error or out-of-memory the field
     * holds an empty sprite rather than null.
     */
    private static void loadMicons() {
        microIcons = new SpriteImage();
        try {
            microIcons.load("/micons.png", -1, -1);
        } catch (IOException ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    private static void loadClients() {
        clientIcons = new SpriteImage();
        try {
            clientIcons.load("/clients.png", -1, -1);
        } catch (IOException ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Setting intSettings[30] picks the source: 0 none, 1 the bundled image, 2 a download from
     * stringSettings[18]. Any other value leaves no background.
     */
    public static void loadBackground() {
        // The old image is dropped and memory collected before loading, so the old and new images
        // are not held at once.
        BaseCanvas.setBackground(null);
        System.gc();

        if (Options.intSettings[30] == 0) return;

        if (Options.intSettings[30] == 1) {
            try {
                BaseCanvas.setBackground(Image.createImage("/back.png"));
                return;
            } catch (IOException e) {
                // A missing bundled image switches the setting to 0, so later calls skip it.
                Options.intSettings[30] = 0;
            } catch (Exception exception) {
                exception.printStackTrace();
            } catch (OutOfMemoryError ignored) {
                // Out of memory leaves the background empty but keeps the setting.
                return;
            }
        } else if (Options.intSettings[30] == 2) {
            // the background image is downloaded from the configured address
            new Thread(new Runnable() {
                // Runs on its own thread so the network wait does not block the caller; the
                // background appears only once the download finishes.
                public final void run() {
                    Downloader downloader = null;
                    InputStream stream = null;
                    try {
                        String url = Options.stringSettings[18];
                        downloader = DownloaderFactory.create();
                        downloader.setUrl(url);
                        stream = downloader.open();
                        Image image = Image.createImage(stream);
                        // Closed here on success and again in finally, where the second close sits
                        // inside a try that ignores exceptions.
                        stream.close();
                        downloader.close();
                        BaseCanvas.setBackground(image);
                    } catch (IOException e) {
                        // Failures reset the setting to 0 so the download is not retried on later
                        // calls. A security refusal additionally logs error 193 and shows an
                        // alert.
                        Options.intSettings[30] = 0;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        ErrorLog.log(new ErrorLog(193, 0, true));
                        Alerts.show(LocaleInfo.translate("e6") + " " + LocaleInfo.translate("error_193"));
                        Options.intSettings[30] = 0;
                    } catch (Exception e) {
                        Options.intSettings[30] = 0;
                    } catch (OutOfMemoryError ignored) {
                    } finally {
                        try {
                            if (stream != null) stream.close();
                            if (downloader != null) downloader.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the registered id, or -1 for a command not in the table.
     */
    private static int commandId(Command command) {
        Object value = commandRegistry.get(command);
        if (value == null) return -1;
        return ((Integer) value).intValue();
    }

    /**
     * Drops the message form and the about screen so they can be collected before a new form is
     * built.
     */
    private static void resetScreens() {
        messageForm = null;
        currentForm = null;
        System.gc();
    }

    /**
     * Routing compares the source screen with the static fields in sequence. The close block for
     * the about screen nulls currentForm, so the update-check block below cannot also match the
     * same press.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (screen == currentForm && command == closeCommand) {
            // Synchronized on the manager instance, the same lock the update task takes before
            // appending to currentForm, so the form is not closed in the middle of that write.
            synchronized (manager) {
                Jimm.display.setCurrent(previousScreen);
                currentForm = null;
            }
        }
        if (screen == currentForm && command == checkUpdateCommand) {
            synchronized (manager) {
                // A request is scheduled only while no result exists. Presses before the first
                // result each schedule another; after that, pressing just reshows the form.
                if (currentVersion == null) {
                    // Runs two seconds later on the shared application timer, off the UI thread.
                    Jimm.app.timer.schedule(new TimerTask() {
                        public HttpConnection connection;
                        public InputStream responseStream;

                        public final void run() {
                            try {
                                connection = (HttpConnection) Connector.open("http://updates.example/current_ver");
                                // A non-OK status jumps to the catch. There it becomes "Error:
                                // null", since this IOException carries no message.
                                if (connection.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException();
                                responseStream = connection.openInputStream();
                                // The buffer is sized from the reported content length, and
                                // readFully blocks until that many bytes arrive.
                                byte[] data = new byte[(int)connection.getLength()];
                                new DataInputStream(responseStream).readFully(data, 0, data.length);
                                // new String decodes the bytes with the platform default charset.
                                setCurrentVersion(new String(data));
                            } catch (Exception e) {
                                setCurrentVersion("Error: " + e.getMessage());
                            } finally {
                                try {
                                    if (responseStream != null) responseStream.close();
                                    if (connection != null) connection.close();
                                } catch (IOException ignored) {
                                }
                            }
                            // The result is appended only while the about screen is still shown.
                            // Otherwise nothing is drawn, and the next showInfo prints
                            // currentVersion instead.
                            synchronized (ScreenManager.getInstance()) {
                                if (getCurrentForm() != null && getCurrentForm().isShown()) {
                                    getCurrentForm().addText(getCurrentVersion(), getCurrentForm().textColor, 0, -1);
                                }
                            }
                        }
                    }, 2000L);
                }
                Jimm.display.setCurrent(currentForm);
            }
        }

        // On the details form, back, close and refresh all close it and return to previousScreen.
        // Open and the two info commands act without closing it.
        if (screen == activeForm) {
            if (command == backCommand || command == closeCommand || command == refreshCommand) {
                closeActiveForm();
            }
            if (command == openCommand) {
                // Opens a dialog over whatever screen is current.
                Dialogs.showDialog(Resources.getText(), Jimm.display.getCurrent());
            } else if (command == infoCommand || command == fullInfoCommand) {
                // Stores the form's title in brackets, a newline and its text in lastMessage.
                // fullInfoCommand passes true to getText, infoCommand false.
                setLastMessage("[" + getTitleText(activeForm) + "]\n" + activeForm.getText(0, command == fullInfoCommand));
            }
        }

        if (screen == listScreen) {
            // The index is saved for any command, back included, and listScreen is cleared before
            // the listener runs. This lets the listener read getSelectedIndex and open a new list.
            selectedIndex = listScreen.getSelectedIndex();
            // Snapshot used to tell whether the listener opened a new message form.
            Form shownForm = messageForm;
            listScreen = null;
            if (command == backCommand) {
                // Back skips the listener entirely, but the mode reset below still applies.
                Jimm.display.setCurrent(previousScreen);
            } else if (command == okCommand || command == List.SELECT_COMMAND) {
                listener.commandAction(command, screen);
            }
            // A list or dialog that the listener opened keeps its mode.
            if (listScreen == null && messageForm == shownForm) pendingCommandMode = -1;
        }

        if (screen == messageForm) {
            // Every command is forwarded. The listener has to call getCommandIdFor during this
            // call, because the mode is reset right after unless the listener opened another
            // list or dialog.
            List shownList = listScreen;
            // Cleared before forwarding, so a showForm call made by the listener shows up as a
            // non-null messageForm.
            messageForm = null;
            listener.commandAction(command, screen);
            if (messageForm == null && listScreen == shownList) pendingCommandMode = -1;
        }
    }

    /**
     * Canvas screens show the text as their caption; other displayables get a new scrolling
     * Ticker.
     */
    public static void showTicker(Displayable screen, String text) {
        if (screen instanceof BaseCanvas) {
            ((BaseCanvas) screen).setCaption(text);
        } else {
            screen.setTicker(new Ticker(text));
        }
    }

    /**
     * Returns null for a null screen. Canvas screens report their own title field rather than
     * getTitle.
     */
    public static String getTitleText(Displayable screen) {
        if (screen == null) return null;
        return (screen instanceof BaseCanvas) ? ((BaseCanvas) screen).title : screen.getTitle();
    }

    /**
     * For example, after showForm(..., 7), getCommandIdFor(confirmCommand, 7) gives 3 and
     * getCommandIdFor(confirmCommand, 8) gives -1. After the reply has been handled, every call
     * gives -1.
     */
    public static int getCommandIdFor(Command command, int mode) {
        if (pendingCommandMode == mode) return commandId(command);
        return -1;
    }

    /**
     * Type 1 offers confirm and cancel (ids 3 and 4), type 2 offers OK and back (ids 1 and 2), and
     * any other type adds no commands. previousScreen is not changed here.
     */
    public static void showForm(String title, String message, int type, CommandListener cmdListener, int mode) {
        // This also discards the about screen, so a later showInfo builds it anew.
        resetScreens();
        pendingCommandMode = mode;
        messageForm = new Form(title);
        messageForm.append(message);
        switch (type) {
            case 1:
                messageForm.addCommand(confirmCommand);
                messageForm.addCommand(cancelCommand);
                break;
            case 2:
                messageForm.addCommand(okCommand);
                messageForm.addCommand(backCommand);
                break;
        }
        listener = cmdListener;
        messageForm.setCommandListener(manager);
        Jimm.display.setCurrent(messageForm);
    }

    /**
     * Rebuilds the about screen in place. A null argument keeps the earlier return target.
     */
    public static void showInfo(Displayable previous) {
        // Collected first so the free-memory figure leaves out garbage.
        System.gc();
        // Bytes are cut to whole kilobytes; for example, 1,500,000 bytes shows as 1464kb.
        long freeMemory = Runtime.getRuntime().freeMemory() / 1024L;
        if (previous != null) {
            previousScreen = previous;
        }
        if (currentForm == null) {
            currentForm = new TextForm(null);
        }
        // Reset and clear run before any text is added, so reopening the screen does not duplicate
        // its contents.
        currentForm.reset();
        currentForm.clear();
        currentForm.setStyle(3);
        applyColors(currentForm);
        currentForm.setColors(0xFFFFFF, 28593, 28593, 28593, 0xFFFFFF);
        currentForm.setMargin(8);
        currentForm.setCaption(LocaleInfo.translate("c0"));

        String separator = ", ";
        StringBuffer info = new StringBuffer();
        info.append(" ").append(LocaleInfo.translate("d0")).append("\n\n");
        info.append(LocaleInfo.translate("L0")).append(": ").append(jimm.Jimm.version);
        if (jimm.Jimm.extraInfo != null) {
            info.append(separator).append(jimm.Jimm.extraInfo);
        }
        String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            info.append(separator).append(locale);
        }
        String product = System.getProperty("funlights.product");
        // The property is appended even when it is absent, in which case the text reads null.
        info.append(separator).append("funlightDevice: ").append(product);
        info.append("\n\n");
        info.append(LocaleInfo.translate("free_heap")).append(": ").append(freeMemory).append("kb\n");
        info.append(LocaleInfo.translate("o6")).append(": ").append(Runtime.getRuntime().totalMemory() / 1024L).append("kb\n\n");
        info.append(LocaleInfo.translate("B2")).append(':');
        // Shows the stored check result, or an ellipsis while the check has not finished.
        if (currentVersion != null) {
            info.append(' ').append(currentVersion);
        } else {
            info.append(" ...");
        }

        currentForm.addText("\n", 16711726, 0, -1);
        // A missing or failing logo is skipped without aborting the screen.
        try {
            Image logo = ImageCache.getLogo();
            currentForm.addImage(logo, null, logo.getWidth(), logo.getHeight(), -1);
        } catch (Exception ignored) {
        }

        currentForm.setItemIndex(-1);
        currentForm.addText(info.toString(), 16711726, 0, -1);
        currentForm.addCommand(closeCommand);
        currentForm.addCommand(checkUpdateCommand);
        currentForm.setCommandListener(manager);
        currentForm.show();
        currentForm.render();
    }

    // puts the prefix before every line of the text
    private static String indentLines(String text, String prefix) {
        StringBuffer result = new StringBuffer();
        int length = text.length();
        boolean startOfLine = true;
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (startOfLine) {
                result.append(prefix);
            }
            result.append(c);
            // The prefix goes before the first character and after each newline, but a trailing
            // newline gets none. For text "a\nb" with ">> " the result is ">> a\n>> b"; empty text
            // gives empty output.
            startOfLine = (c == '\n');
        }
        return result.toString();
    }

    public static String getLastMessage() {
        return lastMessage;
    }

    public static void setLastMessage(String text) {
        lastMessage = text;
    }

    /**
     * With boolSettings[28] set, a bracketed timestamp and sender line comes first and each body
     * line is prefixed with >> when outgoing or << when incoming. Otherwise the body is kept
     * unchanged. lastMessage is replaced, not appended to.
     */
    public static void logMessage(boolean outgoing, String senderId, String timestamp, String body) {
        StringBuffer text = new StringBuffer();
        if (Options.boolSettings[28]) {
            text.append('[').append(timestamp).append(' ').append(senderId).append(']').append("\n");
            text.append(indentLines(body, outgoing ? ">> " : "<< "));
        } else {
            text.append(indentLines(body, ""));
        }
        lastMessage = text.toString();
    }

    /**
     * Does nothing for null. The header color comes from slot 5 for canvases of type 4 and from
     * slot 8 otherwise; slot 2 serves both background and list text.
     */
    public static void applyColors(BaseCanvas canvas) {
        if (canvas == null) return;
        int backgroundColor = Options.getColor(2);
        int textColor = Options.getColor(6);
        int borderColor = Options.getColor(1);
        int headerColor = Options.getColor(canvas.type == 4 ? 5 : 8);
        int listTextColor = Options.getColor(2);
        canvas.setColors(backgroundColor, textColor, borderColor, headerColor, listTextColor);
    }

    /**
     * Settings and contact data are reloaded before colors are reapplied, so the main screen and
     * contact list pick up the new palette.
     */
    public static void reloadAll() {
        ConfigStore.load();
        ContactData.init();
        applyColors(jimm.Jimm.app.mainScreen);
        applyColors(ContactList.getInstance());
    }

    public static void handleMenuAction(Event event, int keyCode, int gameAction, int eventType) {
        // Each listed key runs the action number stored in its own option slot,
        // and unlisted values do nothing. Both switches can fire for one call.
        switch (keyCode) {
            case Canvas.KEY_POUND: dispatchAction(Options.intSettings[18], event, eventType); break;
            case Canvas.KEY_STAR: dispatchAction(Options.intSettings[14], event, eventType); break;
            case Canvas.KEY_NUM0: dispatchAction(Options.intSettings[13], event, eventType); break;
            case Canvas.KEY_NUM4: dispatchAction(Options.intSettings[15], event, eventType); break;
            case Canvas.KEY_NUM6: dispatchAction(Options.intSettings[16], event, eventType); break;
        }
        switch (gameAction) {
            case Canvas.FIRE: dispatchAction(Options.intSettings[31], event, eventType); break;
        }
    }

    /**
     * Event type 1 is a press: it records the time and runs the action. Types 2 and 3 matter only
     * for action 6, measured from that recorded press.
     */
    private static void dispatchAction(int action, Event event, int eventType) {
        if (eventType == 1) {
            lastKeyTime = System.currentTimeMillis();
            // Actions 1, 2, 7 and 9 do nothing when there is no event; numbers without a case,
            // such as 0 or 6, do nothing on a press.
            switch (action) {
                case 1:
                    if (event != null) showContactForm(event.getString(0), event.getString(1));
                    break;
                case 2:
                    if (event != null) event.run();
                    break;
                case 3:
                    Options.boolSettings[2] = !Options.boolSettings[2];
                    Options.save();
                    ContactList.rebuild(true, false);
                    ContactList.refreshView();
                    break;
                case 4:
                    Options.startTask();
                    break;
                case 5:
                    ScreenHelper.goBack();
                    break;
                case 7:
                    if (event != null) event.activate();
                    break;
                case 8:
                    Jimm.setBusy(true);
                    break;
                case 9:
                    if (event != null) event.ignore();
                    break;
                case 10:
                    boolean enabled = !Options.boolSettings[15];
                    SoundPlayer.setEnabled(enabled);
                    Options.boolSettings[15] = enabled;
                    Options.save();
                    break;
                case 11:
                    ContactList.rebuild(false);
                    ScreenHelper.refresh();
                    break;
                case 12:
                    if (!Groups.isGroupEvent(event)) {
                        event.accept();
                        Groups.handle(event.payload);
                    }
                    break;
                case 13:
                    ContactData.updateContact(event.getString(0), 3);
                    System.gc();
                    ContactList.refreshView();
                    break;
                case 14:
                    Groups.handle(ScreenHelper.getCurrentScreen());
                    break;
            }
        } else if ((eventType == 2 || eventType == 3) && lastKeyTime != -1) {
            // a key held longer than 900 ms triggers the long-press action
            long held = System.currentTimeMillis() - lastKeyTime;
            // For example, a press at 1000 ms and a repeat at 1950 ms give a hold of 950 and fire.
            // Resetting to -1 makes it fire once per press until the next type 1 event.
            if (action == 6 && held > 900L) {
                lastKeyTime = -1L;
                ImageCache.release();
            }
        }
    }

    /**
     * Prints the pending header once, as its own item, then the label and value line. With a
     * header pending and itemIndex 0, the header takes 0 and the item takes 1.
     */
    private static void addInfoItem(String value, String labelKey, TextForm form) {
        if (pendingHeader != null) {
            form.addText(LocaleInfo.translate(pendingHeader), form.textColor, 1, itemIndex).setItemIndex(itemIndex);
            itemIndex++;
            pendingHeader = null;
        }
        // The label uses the form's text color and the value uses palette slot 3.
        form.addText(LocaleInfo.translate(labelKey) + ": ", form.textColor, 0, itemIndex).addText(value, Options.getColor(3), 0, itemIndex).setItemIndex(itemIndex);
        itemIndex++;
    }

    /**
     * Skips null and empty values, so a section's header is printed only if at least one of its
     * fields is present.
     */
    private static void addInfoIfPresent(int index, String[] values, String labelKey, TextForm form) {
        String value = values[index];
        if (value == null) return;
        if (value.length() == 0) return;
        addInfoItem(value, labelKey, form);
    }

    /**
     * values is read at fixed positions up to 49, so it needs at least 50 entries. Sections follow
     * in this order, each with its header set before its fields.
     */
    public static void fillInfo(String[] values, TextForm form) {
        // Numbering and the first header are reset on each call.
        itemIndex = 0;
        pendingHeader = "23";
        addInfoIfPresent(35, values, "t6", form);
        addInfoIfPresent(1, values, "p3", form);
        addInfoIfPresent(2, values, "i3", form);
        addInfoIfPresent(11, values, "12", form);
        addInfoIfPresent(10, values, "k0", form);
        addInfoIfPresent(3, values, "w1", form);
        // A value of "1" shows the text for key O6 and anything else the text for q3. Unlike the
        // other fields, an empty string is not skipped.
        if (values[24] != null) {
            String key = values[24].equals("1") ? "O6" : "q3";
            addInfoItem(LocaleInfo.translate(key), "q0", form);
        }
        addInfoIfPresent(13, values, "I0", form);
        addInfoIfPresent(9, values, "L0", form);
        addInfoIfPresent(12, values, "d2", form);
        addInfoIfPresent(22, values, "w3", form);
        addInfoIfPresent(23, values, "o2", form);
        // The entry must parse as an integer, or parseInt throws. Values 0, 1 and 2 select frames
        // 6, 7 and 3, and any other number selects frame 0. This line bypasses addInfoItem, so it
        // neither prints nor clears a pending header.
        if (values[25] != null) {
            int idx = Integer.parseInt(values[25]);
            int icon = 0;
            if (idx == 0) {
                icon = 6;
            } else if (idx == 1) {
                icon = 7;
            } else if (idx == 2) {
                icon = 3;
            }
            form.addText(LocaleInfo.translate("85") + ": ", form.textColor, 0, itemIndex)
                    .addImage(IconSet.sprites.getFrame(icon), null, IconSet.sprites.frameWidth, IconSet.sprites.frameHeight, itemIndex)
                    .setItemIndex(itemIndex);
            itemIndex++;
        }

        // Each new header replaces one that was never printed, so empty sections leave no trace.
        pendingHeader = "e2";
        addInfoIfPresent(4, values, "O0", form);
        addInfoIfPresent(5, values, "75", form);
        addInfoIfPresent(8, values, "j0", form);
        addInfoIfPresent(6, values, "U3", form);
        addInfoIfPresent(7, values, "P1", form);

        pendingHeader = "M6";
        addInfoIfPresent(19, values, "n6", form);
        addInfoIfPresent(20, values, "p1", form);
        addInfoIfPresent(21, values, "Y3", form);
        addInfoIfPresent(14, values, "O0", form);
        addInfoIfPresent(15, values, "75", form);
        addInfoIfPresent(18, values, "j0", form);
        addInfoIfPresent(16, values, "U3", form);
        addInfoIfPresent(17, values, "P1", form);

        pendingHeader = "g1";
        addInfoIfPresent(26, values, "k2", form);
        addInfoIfPresent(27, values, "C2", form);
        addInfoIfPresent(28, values, "D2", form);
        addInfoIfPresent(29, values, "E2", form);

        pendingHeader = "DC";
        addInfoIfPresent(31, values, "ICQ version", form);
        addInfoIfPresent(32, values, "Int IP", form);
        addInfoIfPresent(33, values, "Ext IP", form);
        addInfoIfPresent(34, values, "Port", form);

        pendingHeader = "I";
        addInfoIfPresent(38, values, "IM is", form);
        addInfoIfPresent(39, values, "ICQ ServerRelay", form);
        addInfoIfPresent(40, values, "UTF8 Messages", form);
        addInfoIfPresent(41, values, "RTF Messages", form);
        addInfoIfPresent(42, values, "XTraz Support", form);
        addInfoIfPresent(49, values, "XStatus", form);
        addInfoIfPresent(43, values, "File Transfer", form);
        addInfoIfPresent(44, values, "ICQ DirectConnect", form);
        addInfoIfPresent(45, values, "ICQ Devil", form);
        addInfoIfPresent(46, values, "Typing Notifications", form);
        addInfoIfPresent(47, values, "HTML Messages", form);
        addInfoIfPresent(48, values, "ICQ XtZers", form);
    }

    /**
     * Builds the details form for uin, requests its info and shows it with a waiting status.
     * updateInfo later fills it and swaps in the close, info, full info and refresh commands.
     */
    public static void showContactForm(String uin, String message) {
        Message msg = new Message(uin, message);
        // With false, createTextForm adds no commands or listener, so they are added here.
        activeForm = createTextForm(uin, false);
        // The open command is offered only when uin equals the first account entry.
        if (0 == Options.account[0].compareTo(uin)) {
            activeForm.addCommand(openCommand);
        }
        activeForm.addCommand(backCommand);
        activeForm.setCommandListener(manager);
        try {
            MessageQueue.requestInfo(msg);
        } catch (ErrorLog error) {
            ErrorLog.log(error);
            // A fatal request error leaves the form unshown. A non-fatal one is logged and the
            // form still opens.
            if (error.fatal) return;
        }
        activeForm.setStatus(LocaleInfo.translate("G6"));
        // Records the screen shown before this one, so back returns there.
        showAndRemember(activeForm);
    }

    private static void closeActiveForm() {
        activeForm = null;
        Jimm.display.setCurrent(previousScreen);
    }

    /**
     * Does nothing after the form is closed. Otherwise it clears and refills the form and replaces
     * back with close, info, full info and refresh.
     */
    public static void updateInfo(String[] values) {
        if (activeForm == null) return;
        activeForm.clear();
        fillInfo(values, activeForm);
        activeForm.removeCommand(backCommand);
        activeForm.addCommand(closeCommand);
        activeForm.addCommand(infoCommand);
        activeForm.addCommand(fullInfoCommand);
        activeForm.addCommand(refreshCommand);
    }

    /**
     * Replaces activeForm with a new form, so an earlier details form no longer matches in
     * commandAction. The listener is attached only when showCommands is true.
     */
    public static TextForm createTextForm(String uin, boolean showCommands) {
        activeForm = new TextForm(null);
        activeForm.setMargin(8);
        activeForm.setCaption(uin);
        applyColors(activeForm);
        if (showCommands) {
            activeForm.addCommand(closeCommand);
            activeForm.addCommand(infoCommand);
            activeForm.addCommand(fullInfoCommand);
            activeForm.addCommand(refreshCommand);
            activeForm.setCommandListener(manager);
        }
        return activeForm;
    }

    public static void showAndRemember(TextForm form) {
        // Captured before show, so it is the screen underneath the form.
        previousScreen = Jimm.display.getCurrent();
        form.show();
    }

    /**
     * When translate is set, the caller's array entries are overwritten in place by their
     * translations.
     */
    public static void showList(String title, String[] items, CommandListener cmdListener, int mode, boolean translate) {
        if (translate) {
            for (int i = 0; i < items.length; i++) {
                items[i] = LocaleInfo.translate(items[i]);
            }
        }
        pendingCommandMode = mode;
        // IMPLICIT, so choosing an item sends List.SELECT_COMMAND, which is id 1.
        listScreen = new List(LocaleInfo.translate(title), List.IMPLICIT, items, null);
        listScreen.addCommand(okCommand);
        listScreen.addCommand(backCommand);
        listScreen.setCommandListener(manager);
        // Captured before setCurrent, so it is the screen under the list.
        previousScreen = Jimm.display.getCurrent();
        listener = cmdListener;
        Jimm.display.setCurrent(listScreen);
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void appendText(TextForm form, String text, int color, int flags) {
        Formatter.layout(form, text, 0, color, flags);
        form.setItemIndex(flags);
    }

    public static String setCurrentVersion(String version) {
        currentVersion = version;
        return version;
    }

    public static ScreenManager getInstance() {
        return manager;
    }

    public static TextForm getCurrentForm() {
        return currentForm;
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Shown list. It is set by showList and cleared by the first command the list sends.
     */
    private static List listScreen;
    private static int selectedIndex;
}
