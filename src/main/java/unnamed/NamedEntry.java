/*
 * List entry identified by a numeric id, with a label and a current/total counter pair that can be
 * shown after the label. Equality compares ids only, so two entries with different labels but the
 * same id match. write and read store the id and label; write also puts a leading type byte that
 * read does not consume.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class NamedEntry implements ListEntry {

    public int id;
    /**
     * mode 0 makes getPadding return -1 for both arguments.
     */
    private int mode;
    private int current;
    private int total;
    private String label;

    public NamedEntry(int id, String label) {
        this.id = id;
        this.label = new String(label);
        this.current = 0;
        this.total = 0;
    }

    /**
     * Leaves label null; meant to be filled by read.
     */
    public NamedEntry() {
    }

    public NamedEntry(String label) {
        this.id = Resources.nextId();
        this.label = new String(label);
        this.current = 0;
        this.total = 0;
    }

    public final void setCounts(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public final void addCounts(int current, int total) {
        this.current += current;
        this.total += total;
    }

    public final String getText() {
        // The counter suffix is hidden when current is 0 or when setting 2 or 25 is on; otherwise,
        // e.g., label "Work" with 3 and 10 gives "Work (3/10)".
        if (current == 0 || Options.boolSettings[2] || Options.boolSettings[25]) {
            return label;
        }
        return new StringBuffer().append(label).append(" (").append(Integer.toString(current)).append("/").append(Integer.toString(total)).append(")").toString();
    }

    public final int getPadding(boolean leftToRight) {
        if (mode == 0) {
            return -1;
        }
        // A non-zero mode gives 8 only when the argument is false.
        return leftToRight ? -1 : 8;
    }

    public final Image[] getIcons(int digest) {
        return null;
    }

    public final int getColor() {
        return Options.getColor(2);
    }

    public final String getLabel() {
        return new String(label);
    }

    public final void setLabel(String name) {
        this.label = new String(name);
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof NamedEntry)) {
            return false;
        }
        NamedEntry other = (NamedEntry) obj;
        if (id == other.id) {
            return true;
        }
        return false;
    }

    public final int getFlags() {
        return 0;
    }

    public final void write(DataOutputStream os) throws IOException {
        // Type byte 1 precedes the fields; read expects the caller to have consumed it already.
        os.writeByte(1);
        os.writeInt(id);
        os.writeUTF(label);
    }

    public final void read(DataInputStream is) throws IOException {
        id = is.readInt();
        label = is.readUTF();
    }
}
