package cache;

import android.app.ActivityManager;
import android.content.Context;

import imageload.BitmapMap;

/** Decoded images by key, in a seventh of the memory the device gives the app. */
public class MemoryCache {
    public final BitmapMap map;

    public MemoryCache(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        map = new BitmapMap((int) (manager.getMemoryClass() * 1024L * 1024L / 7));
    }
}
