// Stand-in for the coroutine runtime's holder of the main-thread dispatcher.
package kotlinx.coroutines.internal;

import dispatch.MainDispatcher;

public final class n_2 {
    public static final MainDispatcher a = new MainDispatcher();
}
