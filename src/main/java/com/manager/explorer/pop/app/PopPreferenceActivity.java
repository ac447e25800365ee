package com.manager.explorer.pop.app;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;

import controlfile.NewFileNotifyManager;
import controlfile.ResidentToolbarManager;
import controlfile.ResidentToolbarPrefs;
import controlfile.SdcardNotificationManager;

/**
 * The settings screen: the storage toolbar and the new-file reminders. The "category" extra
 * scrolls to the category of that key.
 */
public class PopPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        addPreferencesFromResource(R.xml.pop_preferences);
        SdcardNotificationManager.handleClickIntent(getIntent());

        bindSwitch("resident_toolbar", ResidentToolbarPrefs.isEnabled(), new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                ResidentToolbarManager.getInstance().setResidentToolbar((Boolean) value);
                return true;
            }
        });
        bindSwitch("new_file_float", AppSettings2.getInstance().isNewFileFloatOpened(), new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                NewFileNotifyManager.getInstance().switchFloat((Boolean) value);
                return true;
            }
        });
        bindSwitch("new_file_notification", AppSettings2.getInstance().isNewFileNotificationOpened(), new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                NewFileNotifyManager.getInstance().switchNotificationBar((Boolean) value);
                return true;
            }
        });
        scrollToCategory(getIntent().getStringExtra("category"));
    }

    private void bindSwitch(String key, boolean checked, Preference.OnPreferenceChangeListener listener) {
        SwitchPreference pref = (SwitchPreference) findPreference(key);
        pref.setChecked(checked);
        pref.setOnPreferenceChangeListener(listener);
    }

    private void scrollToCategory(String category) {
        if (category == null) {
            return;
        }
        ListAdapter adapter = getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && category.equals(((Preference) item).getKey())) {
                getListView().setSelection(i);
                return;
            }
        }
    }
}
