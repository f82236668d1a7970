package unnamed;

import javax.microedition.lcdui.Displayable;

public final class AccountForm {
    public AccountForm(Displayable back) {
    }
}
