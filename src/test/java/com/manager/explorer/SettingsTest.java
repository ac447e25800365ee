/*
 * Checks that changes made in the settings screens show up in FileExplorerActivity under
 * Robolectric: showing hidden files, the language, and an added document extension. It also checks
 * that the root mount dialog and the privacy statement can be reached from settings. Settings
 * activities are built directly, from the intent the main window started where that intent is
 * asserted, and clickPreference taps their rows by title. Where a test must pause, resume or
 * recreate the main window to see a change, it keeps that window's ActivityController. documents,
 * homeShows and firstOf read the views the assertions need.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.manager.explorer.pop.app.DocumentExtModifyList;
import com.manager.explorer.pop.app.PopPreferenceActivity;
import com.manager.explorer.pop.app.PrivacyActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.RootSettingsDialog;
import com.manager.explorer.ui.preference.TabletSettingsActivity;
import com.manager.fs.impl.local.RootShell;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void hiddenFilesSettingFromTheDrawerListsDotFiles() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        BrowseTest.write(new File(docs, ".secret"), 5);
        BrowseTest.write(new File(docs, "a.txt"), 5);
        Device.setAllFilesAccess(true);
        // Keeps the controller, not only the activity, so the test can pause and resume the window
        // later.
        ActivityController<FileExplorerActivity> main = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        FileExplorerActivity explorer = main.get();
        explorer.openPath(docs.getAbsolutePath());
        // Dot files stay hidden until the setting is changed.
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of("a.txt")));

        // The drawer's "Settings" opens the settings screen.
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        drawers.openDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> {
            // Settings is the last entry: scroll the drawer's list to it.
            ExpandableListView places = firstOf(explorer.findViewById(R.id.start_drawer), ExpandableListView.class);
            // Selecting the last position scrolls the list, and the layout that follows attaches
            // the row at that position.
            places.setSelection(places.getCount() - 1);
            Screens.layout(explorer.getWindow().getDecorView());
            return WindowTest.find(explorer.findViewById(R.id.start_drawer), "Settings") != null;
        });
        RecycleBinTest.click(WindowTest.find(explorer.findViewById(R.id.start_drawer), "Settings"));
        drawers.closeDrawer(GravityCompat.START, false);
        // peek leaves the intent in place, and the next line consumes it.
        Screens.waitUntil(() -> shadowOf(explorer).peekNextStartedActivity() != null);
        Intent started = shadowOf(explorer).getNextStartedActivity();
        // The settings screen (on this large screen its tablet form, which holds the same settings).
        assertEquals(TabletSettingsActivity.class.getName(), started.getComponent().getClassName());

        // The main window is paused while settings run in front of it, as would happen on a
        // device.
        main.pause();
        // Built from the started intent, so the settings screen opens the way the main window
        // asked.
        PopPreferenceActivity settings = Robolectric.buildActivity(TabletSettingsActivity.class, started).setup().get();
        clickPreference(settings, "Show hidden files");
        settings.finish();

        // Back in the main window the folder lists the dot file too.
        main.resume();
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of(".secret", "a.txt")));
    }

    @Test
    public void languageChangesTheMainWindowAfterRecreation() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        ActivityController<FileExplorerActivity> main = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        // Before the change, the home page shows the English label.
        Screens.waitUntil(() -> homeShows(main.get(), "Documents"));

        PopPreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class).setup().get();
        clickPreference(settings, "Language");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.base_dialog_list);
        // Items are compared by their string form.
        int german = position(languages.getAdapter(), "German");
        // No row view is passed, so the list reacts to the position alone.
        languages.performItemClick(null, german, german);
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is stored as "de" under the "language" key of the settings' shared
        // preferences.
        assertEquals("de", settings.getPreferenceManager().getSharedPreferences().getString("language", null));

        // Recreation rebuilds the window, which must then read the stored language.
        main.recreate();
        // The German label replaces "Documents".
        Screens.waitUntil(() -> homeShows(main.get(), "Dokumente"));
    }

    @Test
    public void documentExtensionAddedInSettingsShowsOnTheDocumentsPage() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        // plan.xyz has an extension that the documents page should list only after the change.
        BrowseTest.write(new File(root, "Docs/plan.xyz"), 5);
        BrowseTest.write(new File(root, "Docs/notes.txt"), 5);
        Device.setAllFilesAccess(true);

        PopPreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class).setup().get();
        clickPreference(settings, "Document extensions");
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(DocumentExtModifyList.class.getName(), started.getComponent().getClassName());
        DocumentExtModifyList list = Robolectric.buildActivity(DocumentExtModifyList.class, started).setup().get();
        list.findViewById(R.id.add_ignore_list).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // The extension is entered with a leading dot and in upper case.
        firstEditText(input.getWindow().getDecorView()).setText(".XYZ");
        // The dialog's right button confirms the entry.
        input.findViewById(R.id.base_dialog_button_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.layout(list.getWindow().getDecorView());
        ListView rows = list.findViewById(R.id.ignore_list);
        assertEquals(1, rows.getChildCount());
        // The extension is stored in lower case and without the dot.
        assertEquals("xyz", ((TextView) rows.getChildAt(0).findViewById(R.id.pkgname)).getText().toString());

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("book://");
        Screens.waitUntil(() -> "book://".equals(explorer.getCurrentPath()) && documents(explorer).contains("plan.xyz"));
        // notes.txt still appears next to the newly added extension.
        assertTrue(documents(explorer).contains("notes.txt"));
    }

    @Test
    public void rootSettingsRemountAndPrivacyStatementOpenFromSettings() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        // Root is granted, so the root settings dialog has mounts to list.
        RootShell.setGranted(true);
        PopPreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class).setup().get();

        clickPreference(settings, "Root settings");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RootSettingsDialog);
        assertNotNull(WindowTest.find(dialog.getWindow().getDecorView(), "Root settings"));
        Screens.layout(dialog.getWindow().getDecorView());
        ListView mounts = dialog.findViewById(R.id.mountList);
        assertTrue(mounts.getChildCount() > 0);
        // Field 2 of a mount holds its options, which the next line reads by their first two
        // letters, "ro" or "rw".
        String[] first = RootShell.getMounts().get(0);
        boolean wasReadOnly = first[2].startsWith("ro");
        ((RadioGroup) mounts.getChildAt(0).findViewById(R.id.rw_type)).check(wasReadOnly ? R.id.readWrite : R.id.readOnly);
        dialog.findViewById(R.id.base_dialog_button_right).performClick();
        // After confirming, the first mount's options start with the other mode; for example,
        // "ro,..." becomes "rw...".
        assertEquals(wasReadOnly ? "rw" : "ro", RootShell.getMounts().get(0)[2].substring(0, 2));
        assertTrue(!dialog.isShowing());

        clickPreference(settings, "Privacy statement");
        // The privacy statement opens PrivacyActivity.
        assertEquals(PrivacyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The names in the documents page's rows (its header rows have none).
     */
    private static List<String> documents(FileExplorerActivity explorer) {
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = explorer.getCurrentPage().getRecyclerView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            // Header rows have no name view and are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static boolean homeShows(FileExplorerActivity explorer, String text) {
        Screens.layout(explorer.getWindow().getDecorView());
        // Searches from the current page's root view.
        return WindowTest.find(explorer.getCurrentPage().getRootView(), text) != null;
    }

    /**
     * Taps the settings row with that title.
     */
    static void clickPreference(PreferenceActivity settings, String title) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Walks the adapter rather than the visible rows, so rows off screen are found too. Only
        // Preference items are compared, by the string form of their title.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                // Passes a null view, position i and the adapter's own id for that row.
                list.performItemClick(null, i, adapter.getItemId(i));
                // Lets the work posted by the click run before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no setting " + title);
    }

    private static int position(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is compared by its string form, and the position of the first match is
            // returned.
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static EditText firstEditText(View view) {
        return firstOf(view, EditText.class);
    }

    /**
     * Searches depth first in child order while ignoring visibility. The match is cast to T, and
     * null is returned if there is none.
     */
    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
