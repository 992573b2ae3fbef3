/*
 * Attaches a suppressed exception to a cause, calling Throwable.addSuppressed directly when
 * SdkLevel.sdkInt is null or at least KitKat, and the superclass fallback otherwise.
 */
package app.compat;

import android.os.Build;

import platform.ThrowableSupport;

public class ThrowableCompat extends ThrowableSupport {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        Integer sdkInt = SdkLevel.sdkInt;
        if (sdkInt == null || sdkInt >= Build.VERSION_CODES.KITKAT) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
