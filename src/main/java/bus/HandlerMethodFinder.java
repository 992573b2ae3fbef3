/*
 * Starts a method scan and copies the handler methods it collected into a new list; METHOD_CACHE
 * is a static concurrent map from subscriber class to handler list.
 */
package bus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class HandlerMethodFinder {
    /** Subscriber class → its handler methods, kept after the first scan. */
    public static final ConcurrentHashMap<Class<?>, List<HandlerMethod>> METHOD_CACHE = new ConcurrentHashMap<>();

    public static MethodScan prepareScan() {
        return new MethodScan();
    }

    /**
     * Returns a copy, so later changes to the scan's own list do not reach the caller.
     */
    public static ArrayList<HandlerMethod> collectAndRelease(MethodScan scan) {
        return new ArrayList<>(scan.handlerMethods);
    }
}
