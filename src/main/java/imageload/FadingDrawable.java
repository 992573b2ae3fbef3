package imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/** A bitmap that fades in over the placeholder, unless it came from memory (1) or fading is off. */
public class FadingDrawable extends TransitionDrawable {
    public FadingDrawable(Context context, Bitmap bitmap, Drawable placeholder, int loadedFrom, boolean noFade,
            boolean showIndicators) {
        super(new Drawable[] {placeholder != null ? placeholder : new ColorDrawable(0),
            new BitmapDrawable(context.getResources(), bitmap)});
        setCrossFadeEnabled(true);
        startTransition(loadedFrom != 1 && !noFade ? 200 : 0);
    }
}
