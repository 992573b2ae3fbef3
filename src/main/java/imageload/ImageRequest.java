/*
 * Describes one image to load: URI or resource id, target size, bitmap config and priority, plus
 * an id and start time that are set afterwards.
 */
package imageload;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageRequest {
    public final Uri uri;
    public final int resourceId;
    public final int targetWidth;
    public final int targetHeight;
    public final Bitmap.Config config;
    public final int priority;
    public int id;
    public long startedNanos;

    public ImageRequest(Uri uri, int resourceId, int targetWidth, int targetHeight, Bitmap.Config config, int priority) {
        this.uri = uri;
        this.resourceId = resourceId;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.config = config;
        this.priority = priority;
    }

    /**
     * Formats the id for logs, so id 7 gives [R7].
     */
    public String idLabel() {
        return "[R" + id + ']';
    }

    /**
     * Either nonzero dimension counts as a size, so 0 by 100 has one.
     */
    public boolean hasSize() {
        return targetWidth != 0 || targetHeight != 0;
    }

    @Override
    public String toString() {
        return "Request{" + (uri != null ? uri : resourceId) + '}';
    }
}
