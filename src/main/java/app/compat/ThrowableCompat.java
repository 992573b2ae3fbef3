package app.compat;

import platform.ThrowableSupport;

public class ThrowableCompat extends ThrowableSupport {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        Integer num = SdkLevel.sdkInt;
        // A null sdkInt is treated as level 19 or newer, so Throwable.addSuppressed is used
        // directly.
        if (num == null || num.intValue() >= 19) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
