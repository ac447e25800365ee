/*
 * Builds the settings screen from the preference XML, stored in the "settings" preferences file,
 * and then wires each entry by key. The three switches are set from the state their managers
 * report, and their change listeners pass the new Boolean to that manager. Click-only entries go
 * through bindClick to open another screen or dialog. A language change reloads resources and
 * recreates the screen once the value is saved. Scrolling to the requested category is posted to
 * the list, so it runs after the preferences are shown.
 */
package com.manager.explorer.pop.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.esclasses.LocaleHelper;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.GestureActionDialog2;
import com.manager.explorer.ui.dialog.RootSettingsDialog;

import controlfile.NewFileNotifyManager;
import controlfile.ResidentToolbarManager;
import controlfile.ResidentToolbarPrefs;
import controlfile.SdcardNotificationManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings screen: language, hidden files, document extensions, default windows, gestures,
 * the storage toolbar, the new-file reminders, root settings and the privacy statement. The
 * settings with a key of their own are kept in AppSettings' preferences ("settings"). The
 * "category" extra scrolls to the category of that key.
 */
public class PopPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        // Set before addPreferencesFromResource, so the inflated preferences load and save their
        // values in this file rather than in the default one.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.pop_preferences);
        SdcardNotificationManager.handleClickIntent(getIntent());

        // The checked state comes from ResidentToolbarPrefs, not from the value stored under the
        // key, so the switch shows what the manager reports.
        bindSwitch("resident_toolbar", ResidentToolbarPrefs.isEnabled(), new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                ResidentToolbarManager.getInstance().setResidentToolbar((Boolean) value);
                // Returning true lets the switch take and store the new state; false would leave
                // it unchanged.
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
        findPreference("language").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // The value is saved after this returns; the new language applies from then on.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        // Resources are refreshed before recreate(), so the rebuilt screen reads
                        // its strings with them.
                        LocaleHelper.refreshResources();
                        recreate();
                    }
                });
                return true;
            }
        });
        findPreference("show_hidden_files").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Only marks the explorer for a refresh; nothing is reloaded here.
                FileExplorerActivity.setNeedRefresh(true);
                return true;
            }
        });
        bindClick("document_extensions", new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(PopPreferenceActivity.this, DocumentExtModifyList.class));
            }
        });
        bindClick("gestures", new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(PopPreferenceActivity.this, GestureManageActivity.class));
            }
        });
        bindClick("default_windows", new Runnable() {
            @Override
            public void run() {
                showDefaultWindowDialog();
            }
        });
        bindClick("root_settings", new Runnable() {
            @Override
            public void run() {
                new RootSettingsDialog(PopPreferenceActivity.this).show();
            }
        });
        bindClick("privacy", new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(PopPreferenceActivity.this, PrivacyActivity.class));
            }
        });
        // Null when the screen is opened without the extra, in which case scrollToCategory returns
        // at once.
        final String category = getIntent().getStringExtra("category");
        // Preferences are bound to the list in a posted message, so scroll after it has run.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                scrollToCategory(category);
            }
        });
    }

    /**
     * Each key passed here and to bindSwitch must exist in the preference XML; otherwise
     * findPreference gives null and this throws.
     */
    private void bindClick(String key, final Runnable action) {
        findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                action.run();
                // True marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Adds a window that opens at start: a folder, or one of the library and tool pages.
     */
    private void showDefaultWindowDialog() {
        // LinkedHashMap keeps insertion order, so the dialog lists the pages in the order added
        // below; both maps share the same path keys.
        Map<String, String> titles = new LinkedHashMap<String, String>();
        Map<String, Integer> icons = new LinkedHashMap<String, Integer>();
        addWindowPage(titles, icons, "pic://", R.string.home_category_pictures, R.drawable.library_image);
        addWindowPage(titles, icons, "music://", R.string.home_category_music, R.drawable.library_musicplay);
        addWindowPage(titles, icons, "video://", R.string.home_category_videos, R.drawable.library_video);
        addWindowPage(titles, icons, "book://", R.string.home_category_documents, R.drawable.library_document);
        addWindowPage(titles, icons, "analysis://", R.string.gesture_action_analysis, R.drawable.icon_app_disk);
        addWindowPage(titles, icons, "download://", R.string.gesture_action_download, R.drawable.format_folder);
        new GestureActionDialog2(this, titles, icons).show();
    }

    private void addWindowPage(Map<String, String> titles, Map<String, Integer> icons, String path, int title, int icon) {
        titles.put(path, getString(title));
        icons.put(path, icon);
    }

    private void bindSwitch(String key, boolean checked, Preference.OnPreferenceChangeListener listener) {
        // The cast requires the key to be a switch in the XML.
        SwitchPreference pref = (SwitchPreference) findPreference(key);
        // Setting the state before the listener is attached keeps this first setChecked out of the
        // listener's reach.
        pref.setChecked(checked);
        pref.setOnPreferenceChangeListener(listener);
    }

    private void scrollToCategory(String category) {
        if (category == null) {
            return;
        }
        // The root adapter flattens categories and preferences into the list's rows, so an item's
        // index is its list position.
        ListAdapter adapter = getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Categories are preferences too, so a category key matches here; the first match
            // wins, and with none the list stays where it is.
            if (item instanceof Preference && category.equals(((Preference) item).getKey())) {
                getListView().setSelection(i);
                return;
            }
        }
    }
}
