/*
 * A number and text pair; requestInfo parses uin as a decimal number.
 */
package unnamed;

public final class Message {
    public String uin;
    public String text;

    public Message(String uin, String text) {
        this.uin = uin;
        this.text = text;
    }
}
