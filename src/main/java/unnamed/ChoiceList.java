/*
 * Implicit list of the extra statuses named in Options.stringArraySettings[0]; show() makes
 * defaultCommand the select command so picking an entry fires it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/** The extra statuses: entry 0 none, entry n status n with its icon from /xstatus.png. */
public final class ChoiceList extends List {
    public Command defaultCommand;

    public ChoiceList() {
        super(LocaleInfo.translate("xstatus"), List.IMPLICIT);
        SpriteImage icons = new SpriteImage();
        try {
            icons.load("/xstatus.png", -1, -1);
        } catch (IOException ignored) {
        }
        append(LocaleInfo.translate("none"), null);
        String[] names = Options.stringArraySettings[0];
        for (int i = 0; i < names.length; i++) {
            // Status name i lands at list index i + 1, after the none entry, and takes frame i of
            // the strip.
            append(names[i], icons.getFrame(i));
        }
    }

    public void setSelected(int index) {
        setSelectedIndex(index, true);
    }

    public void show() {
        if (defaultCommand != null) setSelectCommand(defaultCommand);
        ScreenHelper.show(this);
    }
}
