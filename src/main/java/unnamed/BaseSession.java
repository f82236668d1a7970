/*
 * Base of a connection session: subclasses connect, handle frames, report progress and finish;
 * showProgress puts the last status text and the percent on the main screen.
 */
package unnamed;

public abstract class BaseSession {
    private String status = "";

    public BaseSession(boolean a, boolean b) {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** Shows the status text and percent as the main screen's caption. */
    public void showProgress() {
        int percent = getProgress();
        // Before any setStatus the text is just a space and the percent, such as " 40%".
        ScreenManager.showTicker(jimm.Jimm.app.mainScreen, status + " " + percent + "%");
    }

    public abstract void connectWithRetry() throws ErrorLog;

    public abstract boolean handleMessage(Frame frame) throws ErrorLog;

    public abstract boolean isFinished();

    public abstract boolean checkTimeout();

    public abstract int getProgress();

    public abstract void handleCommand(int command);
}
