/*
 * Robolectric test that launches the app through its splash activity and waits until MainActivity
 * shows either its error text or a flag image. It then prints the visible text and the flag state
 * of the whole view tree. idleUntil drives the main looper while the real background threads
 * finish their work.
 */
package net.obrodex.az;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start (README): from its launcher, until the lookup shows; then prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Idles the main looper until done, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs queued main-thread messages, such as callbacks posted by the HTTP and
            // image workers; the short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Launches the app as its launcher does, creating the manifest's provider as the host would. */
    static MainActivity launch() {
        // Registered before any activity starts, as the host would create it at app start.
        Robolectric.setupContentProvider(PicassoProvider.class, "net.obrodex.az.com.squareup.picasso");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash activity started, reused so MainActivity gets the same component
        // and extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        idleUntil(() -> main.errorText.isShown() || main.flagImage.getDrawable() != null);
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view.getId() == R.id.flag) {
            System.out.println(((ImageView) view).getDrawable() != null ? "[flag image]" : "[no flag image]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
