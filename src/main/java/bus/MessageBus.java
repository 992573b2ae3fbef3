/*
 * Dispatches events to handler methods by the event's exact class. subscribe inserts a
 * registration into that type's list, ordered by descending priority, and records the type under
 * the subscriber. post reads the list under the bus lock, then runs each registration inline, on
 * the main looper or on a new thread, as its thread mode asks. invoke skips inactive registrations
 * and logs a handler's exceptions.
 */
package bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.greenrobot.eventbus.ThreadMode;

public class MessageBus {
    private static final MessageBus DEFAULT = new MessageBus();

    /**
     * Maps each subscriber to the event types it registered, one entry per subscribe call, so a
     * type can repeat.
     */
    public final HashMap<Object, List<Class<?>>> typesBySubscriber = new HashMap<>();
    /** Event type → its registrations, highest priority first. */
    public final HashMap<Class<?>, List<Registration>> subscriptionsByEventType = new HashMap<>();
    public final Logger logger = Logger.getLogger("MessageBus");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MessageBus getDefault() {
        return DEFAULT;
    }

    public synchronized void subscribe(Object subscriber, HandlerMethod method) {
        // A copy-on-write list lets post iterate outside the lock while subscribe inserts.
        List<Registration> registrations =
                subscriptionsByEventType.computeIfAbsent(method.eventType, type -> new CopyOnWriteArrayList<>());
        // Walks past every registration of equal or higher priority, so a new handler goes after
        // others of its priority: with priorities 5, 0, 0 a new 0 lands at index 3.
        int index = 0;
        while (index < registrations.size() && registrations.get(index).handlerMethod.priority >= method.priority) {
            index++;
        }
        registrations.add(index, new Registration(subscriber, method));
        typesBySubscriber.computeIfAbsent(subscriber, key -> new ArrayList<>()).add(method.eventType);
    }

    /** Calls each active registration for the event's type on the thread its mode asks for. */
    public void post(Object event) {
        List<Registration> registrations;
        // Only the lookup holds the lock; handlers run outside it.
        synchronized (this) {
            registrations = subscriptionsByEventType.get(event.getClass());
        }
        if (registrations == null) {
            return;
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Registration registration : registrations) {
            ThreadMode mode = registration.handlerMethod.threadMode;
            Runnable call = () -> invoke(registration, event);
            // POSTING always runs on the caller; MAIN runs inline when posted from the main
            // thread, BACKGROUND when posted off it.
            if (mode == ThreadMode.POSTING || (onMain ? mode == ThreadMode.MAIN
                    : mode == ThreadMode.BACKGROUND)) {
                call.run();
            } else if (mode == ThreadMode.MAIN || mode == ThreadMode.MAIN_ORDERED) {
                // MAIN posted from a background thread, and MAIN_ORDERED from any thread, are
                // queued on the main looper.
                mainHandler.post(call);
            } else {
                // Any other case, ASYNC or BACKGROUND posted from the main thread, starts a new
                // thread for each registration.
                new Thread(call, "MessageBus").start();
            }
        }
    }

    private void invoke(Registration registration, Object event) {
        // Checked at call time, so a registration deactivated after post queued it is still
        // skipped.
        if (!registration.active) {
            return;
        }
        try {
            registration.handlerMethod.method.invoke(registration.subscriber, event);
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "Could not dispatch event " + event.getClass() + " to "
                    + registration.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
