/*
 * Shows one conversation as a scrolling text form and keeps a parallel list of per-message
 * records. Each add method wraps its writes in beginUpdate/endUpdate, tags every text and image
 * piece with the current message number, appends an IconSet to messages, and then scrolls to the
 * first line of the new message. The message number is both the tag passed to the screen and the
 * index into messages, so updateCommands can look up the selected message's record directly. Key
 * events come back through onKey, which either jumps to a neighbouring chat or passes the key to
 * the menu handler for the contact matching uin.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

public final class ChatScreen implements CanvasListener {

    public TextForm screen;
    public String title;
    public String uin;
    /**
     * One IconSet per added message, in the order added; an entry's index equals the message
     * number it was tagged with on the screen.
     */
    public Vector messages;
    /**
     * Next message number; it is incremented after each add, so it stays equal to messages.size().
     */
    private int messageCount;

    public ChatScreen(String title, String uin) {
        this.messages = new Vector();
        this.messageCount = 0;
        this.screen = new TextForm(null);
        // Setting 64 picks font size 4 over 2, and setting 4 gives an 8-pixel margin instead of 0.
        this.screen.setFontSize(Options.boolSettings[64] ? 4 : 2);
        this.screen.setMargin(Options.boolSettings[4] ? 8 : 0);
        this.uin = uin;
        this.title = title;
        ScreenManager.applyColors(this.screen);
        // Registering as listener routes key and hide events from the form to onKey and onHide.
        this.screen.listener = this;
    }

    public final Displayable getDisplayable() {
        // Re-runs layout with the form's current size before it is shown.
        this.screen.updateSize(this.screen.getWidth(), this.screen.getHeight());
        return this.screen;
    }

    public static int getMessageColor(boolean incoming) {
        // Colour slot 4 is used for incoming messages and slot 3 for outgoing ones.
        return Options.getColor(incoming ? 4 : 3);
    }

    /**
     * The command is removed first, so it stays on the canvas only while the selected message has
     * a link; -1 means nothing is selected.
     */
    public final void updateCommands(BaseCanvas canvas) {
        canvas.removeCommand(Event.gotoUrlCommand);
        int idx = this.screen.getSelectedMessage();
        if (idx != -1 && ((IconSet) this.messages.elementAt(idx)).hasLink()) {
            canvas.addCommand(Event.gotoUrlCommand);
        }
    }

    public final void onHide(BaseCanvas canvas) {
    }

    public final void onKey(BaseCanvas canvas, int key, int type) {
        try {
            if (Options.boolSettings[40]) {
                MessageQueue.idleTimer.reset();
            }
            // Only event type 1 can switch chats; other types of a LEFT or RIGHT key go to the
            // menu handler below.
            if (type == 1) {
                // game actions RIGHT / LEFT switch to the next / previous chat
                switch (canvas.getGameAction(key)) {
                    case Canvas.RIGHT:
                        ContactData.openChat(ContactList.getAdjacentChat(true));
                        return;
                    case Canvas.LEFT:
                        ContactData.openChat(ContactList.getAdjacentChat(false));
                        return;
                }
            }

            // Stays 0 for non-negative key codes, and also when getGameAction rejects an unmapped
            // code with IllegalArgumentException.
            int gameAction = 0;
            try {
                if (key < 0) {
                    gameAction = canvas.getGameAction(key);
                }
            } catch (IllegalArgumentException ignored) {
            }
            // Any exception from the lookup or the handler is swallowed by the outer catch, so a
            // key press never propagates an error.
            ScreenManager.handleMenuAction(ContactList.findContact(this.uin), key, gameAction, type);
        } catch (Exception ignored) {
        }
    }

    public final void repaintScreen() {
        this.screen.repaint();
    }

    public final void addImageMessage(Image msgImage, String author, String text, long timestamp) {
        this.screen.beginUpdate();
        // Captured before anything is added, so the final scrollToLine lands on the first line of
        // this message.
        int startLine = this.screen.getLineCount();

        // Setting 68 adds a bold header line with the formatted time before the image.
        if (Options.boolSettings[68]) {
            String timeStr = TimeUtil.formatTime(false, timestamp);
            this.screen.addText("xTraz Message: (" + timeStr + "): \n", getMessageColor(true), 1, this.messageCount);
        }

        if (msgImage != null) {
            this.screen.addImage(msgImage, " ", msgImage.getWidth(), msgImage.getHeight(), this.messageCount);
        }

        this.screen.addText(author + " ", getMessageColor(true), 1, this.messageCount);
        this.screen.addText(text, getMessageColor(true), 0, this.messageCount);
        this.screen.endMessage(this.messageCount);

        // Recorded as incoming with 0 lines and no link, so updateCommands never offers the URL
        // command for image messages.
        this.messages.addElement(new IconSet(true, timestamp, 0, false));
        this.messageCount++;

        this.screen.scrollToLine(startLine);
        this.screen.endUpdate();
    }

    public final void addTextMessage(String author, String text, String label, long timestamp, boolean incoming, boolean showTime) {
        this.screen.beginUpdate();
        int startLine = this.screen.getLineCount();

        // With setting 41 the body uses the incoming or outgoing colour; otherwise it uses the
        // form's default text colour.
        int textColor = (Options.boolSettings[41] ? getMessageColor(incoming) : this.screen.textColor);

        Image nickIcon = ImageList.icons.getImage(25);
        this.screen.addImage(nickIcon, "", nickIcon.getWidth(), nickIcon.getHeight(), this.messageCount);

        String timeStr = TimeUtil.formatTime(!showTime, timestamp);
        this.screen.addText(author + " (" + timeStr + "): ", getMessageColor(incoming), 1, this.messageCount);

        this.screen.endMessage(this.messageCount);

        // An empty label adds no URL line; label must be non-null because length() is called on
        // it.
        if (label.length() > 0) {
            String label2 = LocaleInfo.getString("url");
            this.screen.addText(label2 + ": " + label, 0xFF00, 0, this.messageCount);
        }

        // Counts only the header and optional label lines, measured before the body text is
        // appended.
        int lineCount = this.screen.getLineCount() - startLine;
        ScreenManager.appendText(this.screen, text, textColor, this.messageCount);

        boolean hasLink = false;
        if (Resources.findUrl(text) != null) {
            hasLink = true;
            // The URL command is added to the form directly only when those lines came to exactly
            // one, e.g. a header with no label line.
            if (lineCount == 1) {
                this.screen.addCommand(Event.gotoUrlCommand);
            }
        }

        this.messages.addElement(new IconSet(incoming, timestamp, lineCount, hasLink));
        this.messageCount++;

        this.screen.scrollToLine(startLine);
        this.screen.endUpdate();
    }

    public final void activate() {
        Jimm.display.setCurrent(this.screen);
    }
}
