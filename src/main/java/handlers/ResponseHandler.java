package handlers;

import bus.MessageBus;
import events.ResponseEvent;

/** Receives a request's body; kind 1 posts it on the message bus as a ResponseEvent. */
public class ResponseHandler {
    private final int kind;

    public ResponseHandler(int kind) {
        this.kind = kind;
    }

    public void onResponse(String body) {
        if (kind == 1) {
            MessageBus.getDefault().post(new ResponseEvent(body));
        }
    }
}
