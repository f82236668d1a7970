package unnamed;

public abstract class BaseSession {
    public BaseSession(boolean a, boolean b) {
    }

    public void setStatus(String status) {
    }

    public abstract void connectWithRetry() throws ErrorLog;

    public abstract boolean handleMessage(Frame frame) throws ErrorLog;

    public abstract boolean isFinished();

    public abstract boolean checkTimeout();

    public abstract int getProgress();

    public abstract void handleCommand(int command);
}
