package common;

import kotlinx.coroutines.scheduling.d_2;

public final class CoroutineDispatchers {
    public static final d_2 defaultDispatcher = new d_2();
}
