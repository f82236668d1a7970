/*
 * Shows a form prefilled from Options with number, password, host and port fields and an MD5 login
 * checkbox, in that order. Either command returns to the screen given at construction; OK also
 * writes the values back to Options, saves them and starts the connection task.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/** The account: number, password, server host and port, MD5 login. OK stores them and connects. */
public final class AccountForm extends Form implements CommandListener {
    private final Displayable back;
    private final TextField number, password, host, port;
    private final ChoiceGroup md5 = new ChoiceGroup(null, Choice.MULTIPLE);
    private final Command ok = new Command(LocaleInfo.translate("ok"), Command.OK, 1);

    public AccountForm(Displayable back) {
        super(LocaleInfo.translate("account"));
        this.back = back;
        // The lengths cap the input: 16 digits for the number and 5 for the port, so at most
        // 99999.
        number = field("number", Options.account[0], 16, TextField.NUMERIC);
        password = field("password", Options.account[1], 32, TextField.PASSWORD);
        host = field("host", Options.stringArraySettings[2][0], 64, TextField.ANY);
        port = field("port", Options.stringArraySettings[3][0], 5, TextField.NUMERIC);
        md5.append(LocaleInfo.translate("md5login"), null);
        // A MULTIPLE group with one entry works as a checkbox; index 0 holds the MD5 login
        // setting.
        md5.setSelectedIndex(0, Options.boolSettings[14]);
        append(md5);
        addCommand(ok);
        addCommand(new Command(LocaleInfo.translate("back"), Command.BACK, 2));
        setCommandListener(this);
        Jimm.display.setCurrent(this);
    }

    private TextField field(String key, String text, int size, int constraints) {
        TextField f = new TextField(LocaleInfo.translate(key), text, size, constraints);
        append(f);
        return f;
    }

    public void commandAction(Command c, Displayable d) {
        // The previous screen is restored before the OK check, so Back needs no branch of its own.
        Jimm.display.setCurrent(back);
        if (c != ok) return;
        // Number and password go both to the account pair and to their slots 0 and 20 of
        // stringSettings.
        Options.stringSettings[0] = Options.account[0] = number.getString();
        Options.stringSettings[20] = Options.account[1] = password.getString();
        Options.stringArraySettings[2][0] = host.getString();
        Options.stringArraySettings[3][0] = port.getString();
        Options.boolSettings[14] = md5.isSelected(0);
        Options.save();
        Options.startTask();
    }
}
