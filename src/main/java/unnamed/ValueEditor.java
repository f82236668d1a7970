/*
 * Guides the user through picking an entry, then editing its name and value, across three screens:
 * a choice list, a name box and a value box. Each command chooses a step number, and showStep
 * displays it: 1 the list, 2 the name, 3 the value, and 0 or 4 return to the owner. Choosing entry
 * 0 saves at once without editing. Entries above 0 edit slot index minus one of the two string
 * arrays in Options. saveSettings stores the choice, persists it and, when connected, sends
 * capabilities.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public final class ValueEditor implements CommandListener {
    private Displayable owner;
    private List list;
    private TextBox nameBox;
    private TextBox valueBox;
    private ChoiceList choiceList;
    private Command backCommand;
    private Command okCommand;
    /**
     * Choice list index. Entry 0 has no editable pair, and entry n edits slot n-1; for example,
     * entry 2 uses slot 1.
     */
    private int selectedIndex;
    /**
     * Working copies of the pair being edited, written back only by saveSettings.
     */
    private String nameValue;
    private String valueText;

    public ValueEditor(Displayable owner) {
        this.owner = owner;
        backCommand = new Command(LocaleInfo.translate("W"), Command.BACK, 1);
        okCommand = new Command(LocaleInfo.translate("S"), Command.OK, 1);
        choiceList = new ChoiceList();
        choiceList.setCommandListener(this);
        // Selecting an item acts like okCommand.
        choiceList.defaultCommand = okCommand;
        nameBox = new TextBox(LocaleInfo.translate("r5"), "", 255, TextField.INITIAL_CAPS_SENTENCE);
        valueBox = new TextBox(LocaleInfo.translate("s5"), "", 255, TextField.INITIAL_CAPS_SENTENCE);
        nameBox.setCommandListener(this);
        valueBox.setCommandListener(this);
        // The list opens on the stored choice.
        selectedIndex = Options.intSettings[28];
        showStep(1);
    }

    public final void commandAction(Command command, Displayable screen) {
        int step;
        if (screen == list || screen == choiceList) {
            if (command == backCommand) {
                step = 0;
            } else if (command == okCommand || command == List.SELECT_COMMAND) {
                selectedIndex = choiceList.getSelectedIndex();
                if (selectedIndex != 0) {
                    // Loads the stored pair as the starting text for editing.
                    nameValue = Options.stringArraySettings[0][selectedIndex - 1];
                    valueText = Options.stringArraySettings[1][selectedIndex - 1];
                    step = 2;
                } else {
                    saveSettings();
                    step = 4;
                }
            } else {
                return;
            }
        } else if (screen == nameBox) {
            if (command == backCommand) {
                step = 1;
            } else if (command == okCommand || command == List.SELECT_COMMAND) {
                nameValue = nameBox.getString();
                step = 3;
            } else {
                return;
            }
        } else if (screen == valueBox) {
            if (command == backCommand) {
                // Back keeps the typed value, so it reappears when the user returns to the value
                // step.
                valueText = valueBox.getString();
                step = 2;
            } else if (command == okCommand || command == List.SELECT_COMMAND) {
                valueText = valueBox.getString();
                saveSettings();
                step = 4;
            } else {
                return;
            }
        } else {
            return;
        }
        showStep(step);
    }

    private void saveSettings() {
        // The selection is always stored, but the pair is written only for entries above 0. A
        // send error is logged and does not stop the editor.
        Options.intSettings[28] = selectedIndex;
        if (selectedIndex > 0) {
            Options.stringArraySettings[0][selectedIndex - 1] = nameValue;
            Options.stringArraySettings[1][selectedIndex - 1] = valueText;
        }
        Options.save();
        ScreenHelper.refresh();
        if (MessageQueue.isConnected()) {
            try {
                ServerLoginSession.sendCapabilities();
            } catch (ErrorLog error) {
                ErrorLog.log(error);
            }
        }
    }

    private void showStep(int step) {
        switch (step) {
            case 0:
            case 4:
                // Without an owner, the editor just stops changing the display.
                if (owner == null) return;
                // When the owner is the current helper screen, the helper's back navigation is
                // used instead of setting the display directly.
                if (owner == ScreenHelper.getCurrentScreen()) {
                    ScreenHelper.goBack();
                } else {
                    Jimm.display.setCurrent(owner);
                }
                break;
            case 1:
                // Re-adding on each visit has no effect in MIDP, since a command already on the
                // screen is not added twice.
                choiceList.addCommand(backCommand);
                choiceList.addCommand(okCommand);
                choiceList.setSelected(selectedIndex);
                choiceList.show();
                break;
            case 2:
                nameBox.setString(nameValue);
                nameBox.addCommand(backCommand);
                nameBox.addCommand(okCommand);
                Jimm.display.setCurrent(nameBox);
                break;
            case 3:
                // MIDP takes null as empty, but the host's TextBox throws on it.
                valueBox.setString(valueText == null ? "" : valueText);
                valueBox.addCommand(backCommand);
                valueBox.addCommand(okCommand);
                Jimm.display.setCurrent(valueBox);
                break;
        }
    }
}
