/*
 * LRU map of cached bitmaps whose limit counts bytes, not entries.
 */
package imageload;

import android.util.LruCache;

public class BitmapMap extends LruCache<String, CachedBitmap> {

    public BitmapMap(int maxBytes) {
        super(maxBytes);
    }

    /**
     * Weighs each entry by its bitmap's byte count.
     */
    @Override
    protected int sizeOf(String key, CachedBitmap value) {
        return value.bitmap.getByteCount();
    }
}
