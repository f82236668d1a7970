/*
 * The base of incoming notices; Inbox reads uin, text and time, parsing time as a number.
 */
package unnamed;

public abstract class Notice {
    public String uin, owner, time, text;

    Notice(String uin, String owner, String time, String text) {
        this.uin = uin;
        this.owner = owner;
        this.time = time;
        this.text = text;
    }
}
