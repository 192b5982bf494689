package com.zenmebex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values from one SharedPreferences file and collects writes in an editor until commit.
 */
public class PreferencesHelper {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferencesHelper(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void put(String key, String value) {
        getEditor().putString(key, value);
    }

    public void put(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    public void put(String key, int value) {
        getEditor().putInt(key, value);
    }

    /**
     * Writes the values put since the last commit.
     */
    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
