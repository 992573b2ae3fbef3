/*
 * Wraps one decoded bitmap as a value in the memory cache.
 */
package imageload;

import android.graphics.Bitmap;

public class CachedBitmap {
    public final Bitmap bitmap;

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
