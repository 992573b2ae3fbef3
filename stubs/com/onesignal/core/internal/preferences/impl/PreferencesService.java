// Stand-in for the push SDK's preferences service: values kept in the app's SharedPreferences named
// by the group.
package com.onesignal.core.internal.preferences.impl;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PreferenceStore;

public class PreferencesService implements PreferenceStore {
    private final Context context;

    public PreferencesService(Context context) {
        this.context = context;
    }

    @Override
    public Long getLong(String group, String key, Long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(group, Context.MODE_PRIVATE);
        return prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0)) : defaultValue;
    }

    @Override
    public void saveLong(String group, String key, Long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(group, Context.MODE_PRIVATE).edit();
        (value == null ? editor.remove(key) : editor.putLong(key, value)).apply();
    }
}
