/*
 * Runs GETs for IpInfoRequest objects on two daemon threads that start launches. A request on
 * cacheQueue is answered from the in-memory cache while its entry is fresh; otherwise it moves to
 * networkQueue, where the GET runs and a 2xx body may be kept for its Cache-Control max-age. Every
 * outcome goes through finish, which drops the request from currentRequests and posts the body or
 * error to the main looper. Both queues take requests in sequence order.
 */
package requests;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.IpInfoRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Its cache thread answers a request from a fresh cached response or passes it to the network
 * thread, which performs the GET. Body or error is delivered on the main thread.
 */
public class HttpQueue {
    /**
     * Locked on itself, because finish runs on both worker threads.
     */
    public final HashSet<IpInfoRequest> currentRequests = new HashSet<>();
    public final AtomicInteger sequence = new AtomicInteger();
    public final PriorityBlockingQueue<IpInfoRequest> cacheQueue = new PriorityBlockingQueue<>();
    public final PriorityBlockingQueue<IpInfoRequest> networkQueue = new PriorityBlockingQueue<>();
    /** A kept answer and the time in millis until which it is fresh. */
    private record Cached(String body, long freshUntil) {
    }

    /**
     * Keyed by URL alone; concurrent because the cache thread reads while the network thread
     * writes.
     */
    private final Map<String, Cached> cache = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void start() {
        serve(cacheQueue, this::fromCache);
        serve(networkQueue, this::fromNetwork);
    }

    public void onRequestQueued() {
        Log.v("HttpQueue", "request queued");
    }

    private static void serve(PriorityBlockingQueue<IpInfoRequest> queue, Consumer<IpInfoRequest> job) {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    // take blocks until a request arrives; an interrupt ends the loop.
                    job.accept(queue.take());
                }
            } catch (InterruptedException stopped) {
                // the thread ends
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void fromCache(IpInfoRequest request) {
        Cached cached = cache.get(request.url);
        // A stale entry is not removed; it stays until a later cacheable answer for the same URL
        // replaces it.
        if (cached != null && cached.freshUntil > System.currentTimeMillis()) {
            finish(request, cached.body, null);
        } else {
            networkQueue.add(request);
        }
    }

    private void fromNetwork(IpInfoRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                int code = connection.getResponseCode();
                // Any status outside 200 to 299 takes the error path, 304 and 404 alike.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                long maxAge = maxAgeSeconds(connection.getHeaderField("Cache-Control"));
                // Kept only when the request allows caching and the header grants a positive
                // lifetime; max-age=60 keeps the body for 60,000 ms.
                if (request.shouldCache && maxAge > 0) {
                    cache.put(request.url, new Cached(body, System.currentTimeMillis() + maxAge * 1000));
                }
                finish(request, body, null);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Connection, status and read failures all reach the error listener.
            finish(request, null, e);
        }
    }

    /** How long an answer stays fresh by its Cache-Control header; 0 when it is not to be kept. */
    private static long maxAgeSeconds(String cacheControl) {
        // A missing header, or no-cache or no-store anywhere in it, means the answer is not kept.
        if (cacheControl == null || cacheControl.contains("no-cache") || cacheControl.contains("no-store")) {
            return 0;
        }
        String[] maxAge = cacheControl.split("max-age=");
        // Reads the digits right after the first max-age=: "public, max-age=300, must-revalidate"
        // splits into "300, must-revalidate", whose leading digits give 300.
        return maxAge.length > 1 ? Long.parseLong(maxAge[1].split("[^0-9]")[0]) : 0;
    }

    private void finish(IpInfoRequest request, String body, Exception error) {
        // The request is removed before delivery is posted, so it is no longer current when its
        // listener runs.
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
        request.addMarker("done");
        // Listeners run on the main thread, and each request gets either its body or its error.
        mainHandler.post(() -> {
            if (error == null) {
                request.listener.onResponse(body);
            } else {
                request.errorListener.onErrorResponse(error);
            }
        });
    }
}
