package unnamed;

public final class StringUtil {
    public static boolean resourceExists(String name) {
        return false;
    }
}
