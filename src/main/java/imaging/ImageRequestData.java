package imaging;

import android.graphics.Bitmap;
import android.net.Uri;

/** What an image request is built from; priority 0 means unset. */
public class ImageRequestData {
    public Uri uri;
    public int resourceId;
    public int priority;
    public Bitmap.Config config;
}
