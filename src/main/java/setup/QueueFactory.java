/*
 * Creates an HttpQueue and starts its worker threads before returning it.
 */
package setup;

import android.content.Context;

import requests.HttpQueue;

public final class QueueFactory {

    public static HttpQueue newQueue(Context context) {
        HttpQueue queue = new HttpQueue();
        queue.start();
        return queue;
    }
}
