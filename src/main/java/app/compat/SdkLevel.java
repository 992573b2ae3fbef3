package app.compat;

public final class SdkLevel {
    /** The Android SDK level, or null off Android. */
    public static final Integer sdkInt = read();

    private static Integer read() {
        try {
            int level = Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
            return level > 0 ? level : null;
        } catch (Throwable notAndroid) {
            return null;
        }
    }
}
