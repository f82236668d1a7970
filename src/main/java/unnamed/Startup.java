package unnamed;

/** Runs a login session with the stored account, then keeps reading the connection. */
public final class Startup extends Thread {
    public void run() {
        // One session at a time: the one before leaves its loop once it is no longer Options.worker.
        synchronized (Startup.class) {
            connect();
        }
    }

    private void connect() {
        String[] account = Options.account;
        ServerLoginSession s = new ServerLoginSession(account[0] == null ? "" : account[0], account[1] == null ? "" : account[1],
                Options.stringArraySettings[2][0], Options.stringArraySettings[3][0]);
        try {
            s.showProgress();
            s.connectWithRetry();
            while (Options.worker == this && (s.isFinished() || !s.checkTimeout())) {
                // Read before take: frames are queued before their connection is dropped.
                boolean up = MessageQueue.isConnected();
                Frame f = MessageQueue.sender.take(500);
                if (f == null) {
                    if (!up) break;
                    continue;
                }
                if (!s.isFinished()) {
                    s.handleMessage(f);
                    s.showProgress();
                }
                MessageQueue.receive(f);
            }
        } catch (ErrorLog e) {
            MessageQueue.handle(e);
            Alerts.show(LocaleInfo.lookup("e6") + " " + LocaleInfo.lookup("error_" + e.code));
        }
        if (!s.isFinished()) s.showProgress();
    }
}
