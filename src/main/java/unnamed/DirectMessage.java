/*
 * Notice built from the uin, owner, time and text passed in.
 */
package unnamed;

public final class DirectMessage extends Notice {
    public DirectMessage(String uin, String owner, String time, String text, boolean offline) {
        super(uin, owner, time, text);
    }
}
