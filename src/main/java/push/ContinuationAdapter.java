package push;

import api.PermissionResultCallback;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.MainCoroutineDispatcher;

/** Takes the SDK's answer and hands it to the callback on the dispatcher. */
public class ContinuationAdapter {
    private final MainCoroutineDispatcher dispatcher;
    private final PermissionResultCallback callback;

    public ContinuationAdapter(MainCoroutineDispatcher dispatcher, PermissionResultCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void resumeWith(boolean accepted) {
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> callback.onResult(accepted));
    }
}
