/*
 * Contract for list rows: text, colour, flags, padding, icons per index and equality.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ListEntry {

    boolean equals(Object other);

    int getPadding(boolean flag);

    String getText();

    int getColor();

    int getFlags();

    Image[] getIcons(int index);
}
