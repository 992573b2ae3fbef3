package api;

import android.util.Log;

import handlers.ResponseHandler;
import listeners.RequestErrorListener;
import requests.HttpQueue;

/** A GET of the IP lookup URL, which the system property ipinfo.url may point elsewhere. */
public class IpInfoRequest implements Comparable<IpInfoRequest> {
    public final String url = System.getProperty("ipinfo.url", "https://ip-lookup.example/json");
    public final ResponseHandler listener;
    public final RequestErrorListener errorListener;
    public HttpQueue queue;
    public int sequence;
    public boolean shouldCache = true;

    public IpInfoRequest(ResponseHandler listener, RequestErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void addMarker(String marker) {
        Log.v("IpInfoRequest", "#" + sequence + " " + marker);
    }

    /** Requests are served in the order they were queued. */
    @Override
    public int compareTo(IpInfoRequest other) {
        return Integer.compare(sequence, other.sequence);
    }
}
