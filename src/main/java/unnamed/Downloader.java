package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class Downloader {
    public void setUrl(String url) { }
    public InputStream open() throws IOException { return null; }
    public void close() { }
}
