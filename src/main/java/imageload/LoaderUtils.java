package imageload;

import android.util.Log;

public final class LoaderUtils {
    /** Builds memory-cache keys; main thread only, emptied after each use. */
    public static final StringBuilder KEY_BUILDER = new StringBuilder();

    public static void log(String owner, String verb, String logId, String extras) {
        Log.d("ImageLoader", String.format("%1$-11s %2$-12s %3$s %4$s", owner, verb, logId, extras));
    }
}
