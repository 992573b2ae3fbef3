/*
 * Robolectric tests of MainActivity's address lookup. Each test either points the ipinfo.url
 * property at a local HTTP server or leaves it as it was when the run started. It then drives the
 * activity, using idleUntil to wait for a view state, and checks the shown texts, the error text,
 * the flag image, and the state of the message bus and image loader. Cleanup runs around every
 * test. Before each one, the default bus is emptied so that activities from earlier tests get no
 * posts. After each one, the property is reset and any server recorded by point is stopped.
 */
package net.obrodex.az;

import static net.obrodex.az.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import bus.HandlerMethod;
import bus.HandlerMethodFinder;
import bus.MessageBus;
import bus.OnEvent;

import com.sun.net.httpserver.HttpServer;

import events.ResponseEvent;

import imageload.ImageLoader;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lookupserver.LookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    /**
     * The property's value when the class loads. Every test's cleanup writes it back.
     */
    private static final String CLOSED_PORT = System.getProperty("ipinfo.url");
    /**
     * A table row in LookupServer's tab-separated layout: prefix, country, state, city, lat, lon,
     * flag name and colour. The prefix "127.0.0." matches the loopback caller 127.0.0.1.
     */
    private static final String ROW = "127.0.0.\tTestland\tNorth\tPort Town\t1.5\t2.5\ttl\t#CC0000";
    private HttpServer server;
    /**
     * Incremented on the counting server's thread and read on the test thread, so it is atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();

    public static class Overriding extends MainActivity {
        @OnEvent
        @Override
        public void onResponseEvent(ResponseEvent event) {
            super.onResponseEvent(event);
        }
    }

    @Before
    public void unsubscribeAll() {
        // The bus is a process-wide singleton, so both maps must be cleared. Otherwise
        // subscriptions left by earlier tests' activities would still receive events.
        MessageBus.getDefault().subscriptionsByEventType.clear();
        MessageBus.getDefault().typesBySubscriber.clear();
    }

    @After
    public void stop() {
        System.setProperty("ipinfo.url", CLOSED_PORT);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Records the server so that stop() can close it. The port is read back because servers here
     * are started at port 0, which binds a free one.
     */
    private void point(HttpServer started) {
        server = started;
        System.setProperty("ipinfo.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/json");
    }

    /** Launches the app against the stand-in lookup server, serving a one-row table. */
    private MainActivity launchWithStandIn() throws Exception {
        // Writes ROW to a temporary table and serves it at a free port before the app starts, so
        // the first lookup reaches this server.
        point(LookupServer.start(Files.writeString(Files.createTempFile("table", ".tsv"), ROW), 0));
        MainActivity main = AppStart.launch();
        // The lookup and the flag download have both finished once a drawable is set.
        idleUntil(() -> main.flagImage.getDrawable() != null);
        return main;
    }

    private static Bitmap bitmap(MainActivity main) {
        // The flag drawable is expected to be a LayerDrawable whose layer 1 holds the loaded
        // bitmap. A different shape makes the cast throw.
        return ((BitmapDrawable) ((LayerDrawable) main.flagImage.getDrawable()).getDrawable(1)).getBitmap();
    }

    private static String error(MainActivity main) {
        return main.errorText.getText().toString();
    }

    /** Looks up again, and waits until the error shows. */
    private static void refreshToError(MainActivity main) throws Exception {
        // Waits for the error text, so the lookup is expected to fail.
        main.onRefresh(null);
        idleUntil(() -> main.errorText.isShown());
    }

    @Test
    public void lookupShowsPlaceAndEachTapLooksUpAgain() throws Exception {
        MainActivity main = launchWithStandIn();
        // The server echoes the caller's address. The app connects over loopback, so the address
        // is 127.0.0.1.
        assertEquals("127.0.0.1", main.ipText.getText().toString());
        assertEquals("Testland", main.countryText.getText().toString());
        assertEquals("North", main.stateText.getText().toString());
        assertEquals("Port Town", main.cityText.getText().toString());

        // Three triggers for a new lookup: a click on the country text, the refresh button, and
        // the D-pad centre key.
        Runnable[] taps = {
            () -> main.countryText.performClick(),
            () -> main.findViewById(R.id.refresh).performClick(),
            () -> main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DPAD_CENTER))
        };
        for (Runnable tap : taps) {
            tap.run();
            // Straight after a tap, the address is hidden while the lookup runs. It is shown again
            // once the answer arrives, which also makes sure one lookup ends before the next tap.
            assertFalse(main.ipText.isShown());
            idleUntil(() -> main.ipText.isShown());
        }
    }

    @Test
    public void noNetworkUnreachableServerAndMissingKeyShowErrors() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, setup's first lookup already shows check_connection. No waiting
        // is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.check_connection), error(main));

        // The network is restored, but the URL is still the one from the start of the run, and the
        // refresh is expected to end in no_wifi.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        refreshToError(main);
        assertEquals(main.getString(R.string.no_wifi), error(main));
        main.showResult(true, "", "", "", "", "");
        // A posted response that lacks the city key leaves the no_wifi text unchanged.
        MessageBus.getDefault().post(new ResponseEvent("{\"ip\":\"1.2.3.4\",\"country\":\"A\",\"state\":\"B\"}"));
        assertEquals(main.getString(R.string.no_wifi), error(main));
    }

    @Test
    public void freshAnswerIsServedFromCache() throws Exception {
        // Bound to loopback at a free port. Every answer is "{}" with a 60-second max-age, so a
        // second lookup within that time can be answered from the HTTP cache.
        HttpServer counting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        counting.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Cache-Control", "max-age=60");
            // Two bytes, the length of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        counting.start();
        point(counting);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.errorText.isShown());
        refreshToError(main);
        // Two lookups, one request: the second answer came from the cache.
        assertEquals(1, requests.get());
    }

    @Test
    public void stoppedActivityGetsNoEventsUntilStartedAgain() throws Exception {
        // setup() takes the activity through create, start and resume, so it is subscribed to the
        // bus.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleUntil(() -> main.errorText.isShown());
        MessageBus.getDefault().post(new ResponseEvent("500"));
        assertEquals(main.getString(R.string.check_connection), error(main));

        // After stop, the posted event changes nothing, which shows the activity is no longer
        // subscribed.
        controller.pause().stop();
        MessageBus.getDefault().post(new ResponseEvent("11"));
        assertEquals(main.getString(R.string.check_connection), error(main));
        // Restart starts the activity again, so the next post reaches its handler.
        controller.restart();
        MessageBus.getDefault().post(new ResponseEvent("11"));
        assertEquals(main.getString(R.string.no_wifi), error(main));
    }

    @Test
    public void subclassHandlerIsKeptOnceInPlaceOfTheOneItOverrides() {
        Robolectric.buildActivity(Overriding.class).setup();
        // The cache is filled when the activity registers during setup. It is expected to hold
        // exactly one handler, declared by the subclass.
        List<HandlerMethod> handlers = HandlerMethodFinder.METHOD_CACHE.get(Overriding.class);
        assertEquals(1, handlers.size());
        assertEquals(Overriding.class, handlers.get(0).method.getDeclaringClass());
    }

    @Test
    public void loadedFlagIsShownAgainFromMemory() throws Exception {
        MainActivity main = launchWithStandIn();
        Bitmap loaded = bitmap(main);
        // 48 is the width of the image the server draws.
        assertEquals(48, loaded.getWidth());
        int hits = ImageLoader.singleton.stats.cacheHits;
        // With the server stopped, the image for the same URL can only come from memory.
        server.stop(0);
        main.showResult(false, "", "", "", "", "http://127.0.0.1:"
                + server.getAddress().getPort() + "/flags/tl.png");
        // The same Bitmap object is set straight away, before the looper runs.
        assertSame(loaded, bitmap(main));
        shadowOf(Looper.getMainLooper()).idle();
        // Checked after the main looper's pending tasks have run.
        assertEquals(hits + 1, ImageLoader.singleton.stats.cacheHits);
    }

    @Test
    public void replacedLoadDoesNotSetItsImage() throws Exception {
        MainActivity main = launchWithStandIn();
        String flags = "http://127.0.0.1:" + server.getAddress().getPort() + "/flags/";
        // The query suffix makes the URL new to the cache, so this load goes to the network.
        main.showResult(false, "", "", "", "", flags + "tl.png?replaced");
        // Polls for up to about ten seconds until the cache holds the key for that URL plus a
        // trailing newline.
        for (int i = 0; i < 1000 && ImageLoader.singleton.cache.map.get(flags + "tl.png?replaced\n") == null; i++) {
            Thread.sleep(10);
        }
        // The server answers 404 for missing.png, so this load replaces the cached one and fails.
        main.showResult(false, "", "", "", "", flags + "missing.png");
        // Waits for the dispatcher's first log line, then runs the main looper so that any pending
        // result is delivered.
        idleUntil(() -> !ShadowLog.getLogsForTag("LoadDispatcher").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither load has set an image: the first was replaced, and the second failed.
        assertNull(main.flagImage.getDrawable());
    }
}
