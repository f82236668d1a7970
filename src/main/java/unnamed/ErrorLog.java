package unnamed;

public final class ErrorLog extends Exception {
    public int code;
    public int detail;
    public boolean fatal;

    public ErrorLog(int code, int detail) {
        this(code, detail, false);
    }

    public ErrorLog(int code, int detail, boolean fatal) {
        this.code = code;
        this.detail = detail;
        this.fatal = fatal;
    }

    public static void log(ErrorLog error) {
    }

    public static void add(ErrorLog error) {
    }
}
