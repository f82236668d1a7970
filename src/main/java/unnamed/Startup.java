package unnamed;

public final class Startup extends Thread {
    public void run() {
    }
}
