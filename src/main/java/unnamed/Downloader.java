/*
 * setUrl must come before open(), and close() needs a prior open() since it closes the kept
 * connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** One HTTP download: open() gives the body of a 200 answer. */
public final class Downloader {
    private String url;
    private HttpConnection connection;

    public void setUrl(String url) {
        this.url = url;
    }

    public InputStream open() throws IOException {
        connection = (HttpConnection) Connector.open(url);
        // Any status other than 200 ends in an IOException before a stream is opened.
        if (connection.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException();
        return connection.openInputStream();
    }

    public void close() {
        try {
            connection.close();
        } catch (IOException ignored) {
        }
    }
}
