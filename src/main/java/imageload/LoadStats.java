/*
 * Counts memory-cache hits and misses from messages handled on the main looper, so both counters
 * change only on the main thread.
 */
package imageload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cache.MemoryCache;

/** Counts memory-cache hits (message 0) and misses (message 1). */
public class LoadStats {
    public int cacheHits;
    public int cacheMisses;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                cacheHits++;
            } else {
                cacheMisses++;
            }
        }
    };

    public LoadStats(MemoryCache cache) {
    }
}
