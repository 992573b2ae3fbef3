/*
 * Runs image loads on the executor. Each load downloads its URI's bytes and decodes them, stores
 * the bitmap in the memory cache under the load's key, and posts the result to the main thread,
 * where the load completes; a failed load posts null.
 */
package imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cache.MemoryCache;

import download.ImageDownloader;

import java.io.IOException;

public class LoadDispatcher {
    private final LoaderExecutor executor;
    private final MainThreadHandler mainHandler;
    private final ImageDownloader downloader;
    private final MemoryCache cache;

    public LoadDispatcher(Context context, LoaderExecutor executor, MainThreadHandler mainHandler,
            ImageDownloader downloader, MemoryCache cache, LoadStats stats) {
        this.executor = executor;
        this.mainHandler = mainHandler;
        this.downloader = downloader;
        this.cache = cache;
    }

    void submit(ImageViewLoad load) {
        executor.execute(load);
    }

    /** Downloads and decodes the image, keeps it in the memory cache under the load's key. */
    void perform(ImageViewLoad load) {
        // A load cancelled while it waited in the queue is dropped before any network work.
        if (load.cancelled) {
            return;
        }
        Bitmap bitmap = null;
        try {
            byte[] bytes = downloader.load(load.request.uri);
            // decodeByteArray gives null for bytes it cannot decode, which skips the caching
            // below.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.w("LoadDispatcher", "could not load " + load.request, e);
        }
        if (bitmap != null) {
            cache.map.put(load.key, new CachedBitmap(bitmap));
        }
        // Copied into an effectively final local so the lambda can capture it.
        Bitmap loaded = bitmap;
        // complete runs even for a null bitmap, so the view's pending entry is still removed.
        mainHandler.post(() -> load.complete(loaded));
    }
}
