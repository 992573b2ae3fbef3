package download;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an image's bytes over HTTP, waiting the given seconds at most to connect and to read. */
public class ImageDownloader {
    private final int timeoutMillis;

    public ImageDownloader(Context context, int timeoutSeconds) {
        this.timeoutMillis = timeoutSeconds * 1000;
    }

    public byte[] load(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }
}
