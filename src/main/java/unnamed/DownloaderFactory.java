/*
 * Returns a new Downloader on each call, each with its own URL and connection.
 */
package unnamed;

public final class DownloaderFactory {
    public static Downloader create() { return new Downloader(); }
}
