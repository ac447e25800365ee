package com.manager.explorer.ui.preference;

import com.manager.explorer.pop.app.PopPreferenceActivity;

/**
 * The settings screen on tablets and other large screens; it holds the same settings as on
 * phones.
 */
public class TabletSettingsActivity extends PopPreferenceActivity {
}
