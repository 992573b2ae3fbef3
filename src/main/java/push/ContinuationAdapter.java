package push;

import api.PermissionResultCallback;

import dispatch.MainDispatcher;

/** Takes the SDK's answer and hands it to the callback on the dispatcher. */
public class ContinuationAdapter {
    private final MainDispatcher dispatcher;
    private final PermissionResultCallback callback;

    public ContinuationAdapter(MainDispatcher dispatcher, PermissionResultCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void resumeWith(boolean accepted) {
        dispatcher.dispatch(() -> callback.onResult(accepted));
    }
}
