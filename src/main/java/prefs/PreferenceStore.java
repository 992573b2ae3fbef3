/*
 * Reads long values by group and key with a default, and saves them.
 */
package prefs;

public interface PreferenceStore {
    Long getLong(String group, String key, Long defaultValue);

    void saveLong(String group, String key, Long value);
}
