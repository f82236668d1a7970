package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class ChoiceList extends List {
    public Command defaultCommand;

    public ChoiceList() {
        super("", List.IMPLICIT);
    }

    public void setSelected(int index) { }
    public void show() { }
}
