/*
 * Reads and writes the last location timestamp through the injected PreferenceStore; both methods
 * use the same "OneSignal" group and "OS_LAST_LOCATION_TIME" key, so a saved value is what later
 * reads return.
 */
package app.location;

import location.LocationPrefs;

import prefs.PreferenceStore;

public final class LocationPrefsStore implements LocationPrefs {
    private final PreferenceStore _prefs;

    public LocationPrefsStore(PreferenceStore _prefs) {
        this._prefs = _prefs;
    }

    @Override
    public long getLastLocationTime() {
        // Returns -600000 when nothing is stored.
        return this._prefs.getLong("OneSignal", "OS_LAST_LOCATION_TIME", -600000L);
    }

    @Override
    public void setLastLocationTime(long time) {
        this._prefs.saveLong("OneSignal", "OS_LAST_LOCATION_TIME", time);
    }
}
