package com.manager.explorer.ui.preference;

/**
 * Told when a user setting changes, with its key and new value.
 */
public interface PreferenceChangeListener {
    void onPreferenceChanged(String key, Object value);
}
