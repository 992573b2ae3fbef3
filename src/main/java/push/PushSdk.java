/*
 * Holds one push SDK instance, built by LazyValue on the first getValue call.
 */
package push;

import com.onesignal.internal.OneSignalImp;

import lazy.LazyValue;

public final class PushSdk {
    public static final LazyValue instance = new LazyValue(OneSignalImp::new);
}
