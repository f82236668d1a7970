package unnamed;

public final class MessageQueue {
    public static Direct sender = new Direct();
    public static IdleTimer idleTimer = new IdleTimer();

    public static final class Direct {
        public void send(Frame frame) throws ErrorLog {
        }

        public void sendText(String address) throws ErrorLog {
        }

        public void flush() {
        }
    }

    public static final class IdleTimer {
        public void reset() {
        }
    }

    public static int nextSequence() {
        return 0;
    }

    public static boolean hasMessages() {
        return false;
    }

    public static void enqueue(Message message) throws ErrorLog {
    }

    public static void setProgress(int mode) {
    }

    public static void showMessages(String[] messages) {
    }

    public static void closeDialog() {
    }

    public static boolean handle(ErrorLog error) {
        return false;
    }
}
