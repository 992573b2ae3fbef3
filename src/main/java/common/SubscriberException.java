/*
 * Unchecked exception with a message and, optionally, the cause behind it.
 */
package common;

public class SubscriberException extends RuntimeException {

    public SubscriberException(String message) {
        super(message);
    }

    public SubscriberException(String message, Throwable cause) {
        super(message, cause);
    }
}
