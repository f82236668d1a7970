package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class Event implements ListEntry {
    public static Command gotoUrlCommand = new Command(LocaleInfo.translate("url"), Command.ITEM, 2);
    public Object payload;
    public Integer firstValue, firstExtra, secondValue, secondExtra, thirdValue, thirdExtra;

    public Event(int itemId, int groupId, String number, String nick, boolean awaitingAuth, boolean inRoster) {
    }

    public String getString(int index) { return ""; }
    public void run() { }
    public void activate() { }
    public void ignore() { }
    public void accept() { }
    public void merge(Event old) { }
    public void setFlag(int flag, boolean on) { }

    public int getPadding(boolean flag) { return 0; }
    public String getText() { return ""; }
    public int getColor() { return 0; }
    public int getFlags() { return 0; }
    public Image[] getIcons(int index) { return null; }
}
