/*
 * Starts an image request for a loader and a URI and collects its settings in a data object;
 * NEXT_ID is a shared atomic counter for ids.
 */
package imageload;

import android.net.Uri;

import imaging.ImageRequestData;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestBuilder {
    public static final AtomicInteger NEXT_ID = new AtomicInteger();
    public final ImageLoader loader;
    public final ImageRequestData data = new ImageRequestData();

    public RequestBuilder(ImageLoader loader, Uri uri) {
        this.loader = loader;
        data.uri = uri;
    }
}
