/*
 * Robolectric tests of app start-up: the application's static queue, fonts and push SDK setup, the
 * splash hand-off, the view intents of the rate and info buttons, the stored last location time,
 * and adding suppressed exceptions directly and through the reflective fallback.
 */
package net.obrodex.az;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.compat.ThrowableCompat;
import app.location.LocationPrefsStore;

import com.onesignal.core.internal.preferences.impl.PreferencesService;
import com.onesignal.internal.OneSignalImp;

import debug.LogVerbosity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import platform.ThrowableSupport;

import push.PushSdk;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartSetsQueueFontsAndPushSdk() {
        assertNotNull(MyApp.requestQueue);
        assertNotNull(MyApp.regularFont);
        assertNotNull(MyApp.lightFont);
        // Reads the SDK's own debug level, which app start must have set to VERBOSE.
        assertEquals(LogVerbosity.VERBOSE, ((OneSignalImp) PushSdk.instance.getValue()).getDebug().getLogLevel());
        // Running the main looper delivers the queued permission result, which is logged on the
        // main thread; the expected message names that thread.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = "notifications enabled: true (" + Looper.getMainLooper().getThread().getName() + ")";
        assertTrue(ShadowLog.getLogsForTag("PermissionResult").stream().anyMatch(log -> log.msg.equals(answer)));
    }

    @Test
    public void splashStartsMainActivityAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow records the started intent instead of launching it, so its target class can
        // be checked.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rateOpensStorePageOrWebPageAndInfoOpensWebsite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf(main.getApplication());
        // With checking on, starting an activity that no installed component resolves throws
        // instead of passing silently.
        app.checkActivities(true);
        // At first only an https handler exists, so rate falls back to the web page.
        handle(main, "https", new ComponentName("browser", "browser.View"));
        // The rate button is reached as the third child of the refresh button's parent.
        View rate = ((ViewGroup) main.findViewById(R.id.refresh).getParent()).getChildAt(2);

        rate.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=net.obrodex.az",
                app.getNextStartedActivity().getDataString());
        // Once a market handler exists, the same click opens the store URI instead.
        handle(main, "market", new ComponentName("store", "store.Details"));
        rate.performClick();
        assertEquals("market://details?id=net.obrodex.az", app.getNextStartedActivity().getDataString());
        main.findViewById(R.id.info).performClick();
        assertEquals("https://ip-lookup.example/", app.getNextStartedActivity().getDataString());
    }

    /** Installs an activity that views URIs of the scheme. */
    private static void handle(MainActivity main, String scheme, ComponentName activity) {
        // A view filter needs the default category, because implicit activity starts add it to the
        // intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void lastLocationTimeIsKeptInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        LocationPrefsStore store = new LocationPrefsStore(new PreferencesService(context));
        // Before any save, the store returns -600000.
        assertEquals(-600000L, store.getLastLocationTime());
        store.setLastLocationTime(1234L);
        // A fresh store over a fresh service still reads 1234, so the value outlives both objects.
        assertEquals(1234L, new LocationPrefsStore(new PreferencesService(context)).getLastLocationTime());
    }

    @Test
    public void addSuppressedKeepsTheExceptionDirectlyAndThroughTheFallback() {
        Throwable cause = new Exception("cause");
        Throwable direct = new Exception("direct");
        Throwable fallback = new Exception("fallback");
        new ThrowableCompat().addSuppressed(cause, direct);
        new ThrowableSupport().addSuppressed(cause, fallback);
        // Both calls add to the same cause, kept in call order.
        assertArrayEquals(new Throwable[] {direct, fallback}, cause.getSuppressed());
    }
}
