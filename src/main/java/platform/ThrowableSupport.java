package platform;

public class ThrowableSupport {

    /** The fallback for SDKs before 19: Throwable.addSuppressed by reflection, where it exists. */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Throwable.class.getMethod("addSuppressed", Throwable.class).invoke(cause, exception);
        } catch (ReflectiveOperationException absent) {
            // this platform keeps no suppressed exceptions
        }
    }
}
