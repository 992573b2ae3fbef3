/*
 * Bus event carrying one response string from a request.
 */
package events;

public class ResponseEvent {
    public final String response;

    public ResponseEvent(String response) {
        this.response = response;
    }
}
