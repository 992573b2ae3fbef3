/*
 * Gets and sets the last location time as a long.
 */
package location;

public interface LocationPrefs {
    long getLastLocationTime();

    void setLastLocationTime(long time);
}
