/*
 * Keeps at most one pending load per image view and passes loads to the dispatcher. enqueue
 * cancels and replaces any earlier load for the same view, runs the request through the transform,
 * then submits it. The view map holds views weakly, so a discarded view drops its entry.
 */
package imageload;

import android.content.Context;
import android.widget.ImageView;

import cache.MemoryCache;

import java.util.WeakHashMap;

public class ImageLoader {
    public static volatile ImageLoader singleton;
    public static final MainThreadHandler HANDLER = new MainThreadHandler();

    public final Context context;
    public final MemoryCache cache;
    public final LoadStats stats;
    public boolean loggingEnabled;
    public boolean showIndicators;
    final LoadDispatcher dispatcher;
    private final RequestTransform transform;
    final WeakHashMap<ImageView, ImageViewLoad> loads = new WeakHashMap<>();

    public ImageLoader(Context context, LoadDispatcher dispatcher, MemoryCache cache, RequestTransform transform,
            LoadStats stats) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.cache = cache;
        this.transform = transform;
        this.stats = stats;
    }

    /**
     * Only marks the earlier load cancelled; the dispatcher and the load's completion check that
     * flag and drop it.
     */
    public void cancelExisting(ImageView view) {
        ImageViewLoad load = loads.remove(view);
        if (load != null) {
            load.cancelled = true;
        }
    }

    public void enqueue(ImageViewLoad load) {
        ImageView view = load.view.get();
        if (view != null) {
            cancelExisting(view);
            loads.put(view, load);
        }
        load.request = transform.transform(load.request);
        dispatcher.submit(load);
    }
}
