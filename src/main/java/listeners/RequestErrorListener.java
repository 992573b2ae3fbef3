package listeners;

import android.util.Log;

import bus.MessageBus;
import events.ResponseEvent;

/** On a failed request posts the "11" marker, which MainActivity shows as no_wifi. */
public class RequestErrorListener {

    public void onErrorResponse(Exception error) {
        Log.w("RequestError", String.valueOf(error));
        MessageBus.getDefault().post(new ResponseEvent("11"));
    }
}
