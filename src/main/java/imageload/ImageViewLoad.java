package imageload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import common.TextUtil;

import java.lang.ref.WeakReference;

/** A load into a view, cancelled when the view gets another; higher priority first, then in order. */
public class ImageViewLoad implements Runnable, Comparable<ImageViewLoad> {
    final ImageLoader loader;
    final WeakReference<ImageView> view;
    ImageRequest request;
    final String key;
    volatile boolean cancelled;

    public ImageViewLoad(ImageLoader loader, ImageView view, ImageRequest request, String key) {
        this.loader = loader;
        this.view = new WeakReference<>(view);
        this.request = request;
        this.key = key;
    }

    @Override
    public void run() {
        loader.dispatcher.perform(this);
    }

    @Override
    public int compareTo(ImageViewLoad other) {
        return request.priority != other.request.priority ? other.request.priority - request.priority
                : request.id - other.request.id;
    }

    /** On the main thread: shows the loaded bitmap, unless this load was cancelled. */
    void complete(Bitmap bitmap) {
        ImageView target = view.get();
        if (cancelled || target == null) {
            return;
        }
        loader.loads.remove(target);
        if (bitmap != null) {
            target.setImageDrawable(new FadingDrawable(loader.context, bitmap, target.getDrawable(), 3, false,
                    loader.showIndicators));
            if (loader.loggingEnabled) {
                LoaderUtils.log("Main", "completed", request.idLabel(), "from " + TextUtil.loadedFromName(3));
            }
        }
    }
}
