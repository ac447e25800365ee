/*
 * Covers the first-run path and the new-file log. The first test goes from splash consent into the
 * three-page guide, ticks the reminder option and starts the explorer, then checks that a second
 * launch skips the guide. The second writes two files into the Download folder and waits until
 * FileQueryManager reports them. It then opens the log page through a notification-style intent,
 * filters by type and by APK source, and clears the log. The helpers read the log's rows by
 * walking visible views for known ids.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.GuidePageActivity;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.LogPage;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileQuery;
import controlfile.FileQueryManager;
import controlfile.NewFileNotifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GuideLogTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseStartOpensTheExplorerAndLaterLaunchesSkipIt() throws Exception {
        Device.setAllFilesAccess(true);
        ShadowSettings.setCanDrawOverlays(true);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A first launch shows the consent dialog; after accepting, 1 s of main-looper time lets
        // the splash start the next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.consent_accept).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With no guide seen yet, the splash hands over to the guide, not the explorer.
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        Screens.layout(guide.getWindow().getDecorView());
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // The guide has three pages; the jump to the last is unanimated and followed by a layout
        // so its view exists.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        Screens.layout(guide.getWindow().getDecorView());
        // The last page is read as pager child 2.
        View last = pager.getChildAt(2);
        assertEquals("New file reminders", ((TextView) last.findViewById(R.id.guide_page_item_txt_title)).getText().toString());
        ((CheckBox) last.findViewById(R.id.guide_page_item_checkbox)).setChecked(true);
        guide.onBackPressed();
        // Back on the guide does not finish it; only the start button leaves.
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.guide_page_start_btn).performClick();
        Intent explorer = shadowOf(guide).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The ticked reminder box has been stored in AppSettings2 by the time Start is pressed.
        assertTrue(AppSettings2.getInstance().isNewFileFloatOpened());

        // A later launch needs no consent click and goes straight to the explorer.
        NewSplashActivity again = Robolectric.buildActivity(NewSplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(FileExplorerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logListsFilesWrittenIntoWatchedFolderFiltersThemAndClears() throws Exception {
        File root = Device.primaryStorage(64L << 30, 20L << 30);
        File download = new File(root, "Download");
        // Download exists, empty, before initAfterPermission starts the folder watch.
        download.mkdirs();
        // Storage access as the splash leaves it, with the folder watch it starts.
        Device.setAllFilesAccess(true);
        // initAfterPermission is called here by hand, standing in for the splash that normally
        // calls it.
        FileExplorerApplication.getInstance().initAfterPermission();
        ActivityController<FileExplorerActivity> window = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        FileExplorerActivity explorer = window.get();

        // Written aside and moved in, as a finished download arrives.
        for (String name : new String[] {"holiday.jpg", "tool.apk"}) {
            File part = new File(root, name + ".part");
            // The APK is written with 9000 and the picture with 5000; both go under a .part name
            // in root first.
            BrowseTest.write(part, name.endsWith(".apk") ? 9000 : 5000);
            Files.move(part.toPath(), new File(download, name).toPath());
        }
        // The test blocks until exactly two records exist before the log is opened.
        waitForEvents(2);

        // A tap on the new-file alert reaches the main window through the splash with these extras.
        window.newIntent(new Intent(explorer, FileExplorerActivity.class)
                .putExtra("action", "show_file_log").putExtra("input", "notificationbar"));
        // The log loads asynchronously, so the test polls until the APK row shows.
        Screens.waitUntil(() -> names(explorer).contains("tool.apk"));
        assertTrue(names(explorer).contains("holiday.jpg"));
        LogPage page = (LogPage) explorer.getCurrentPage();

        // Only pictures: clear all types, tick the first (Pictures), OK.
        explorer.findViewById(R.id.ll_file_type_choose_content).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // The type dialog's check box clears every type, so ticking row 0 alone leaves Pictures
        // only.
        types.findViewById(R.id.log_file_type_check_box).performClick();
        RecyclerView typeRows = types.findViewById(R.id.log_file_type_recycle_view);
        // Layout is needed so the type rows exist before row 0 is clicked.
        Screens.layout(types.getWindow().getDecorView());
        typeRows.getChildAt(0).performClick();
        types.findViewById(R.id.log_file_type_choose_ok).performClick();
        // The filter takes effect asynchronously: the wait lasts until the APK is gone and exactly
        // one thumbnail remains.
        Screens.waitUntil(() -> !names(explorer).contains("tool.apk") && thumbnails(explorer).size() == 1);
        // Pictures show as thumbnails; the one shown opens holiday.jpg.
        while (shadowOf(explorer).getNextStartedActivity() != null) {
        }
        thumbnails(explorer).get(0).performClick();
        assertTrue(shadowOf(explorer).getNextStartedActivity().getData().toString().endsWith("holiday.jpg"));
        assertEquals("Pictures", ((TextView) explorer.findViewById(R.id.tv_file_name_catgory)).getText().toString());
        // The reminder for the chosen types follows; "Remind me" turns it on for pictures only.
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.log_new_file_reminder_choose_ok).performClick();
        // "Remind me" turns on image alerts, while APK alerts stay off.
        assertTrue(NewFileNotifyManager.getInstance().isFloatTypeEnabled(FileQuery.TYPE_IMAGE));
        assertFalse(NewFileNotifyManager.getInstance().isFloatTypeEnabled(FileQuery.TYPE_APK));

        // By APK source: the one source (the Download folder) keeps the APK only.
        explorer.findViewById(R.id.ll_apk_from_choose_content).performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        Screens.layout(sources.getWindow().getDecorView());
        // Only one APK source is listed, since both files came through Download.
        assertEquals(1, ((RecyclerView) sources.findViewById(R.id.log_file_type_recycle_view)).getAdapter().getItemCount());
        sources.findViewById(R.id.log_file_type_choose_ok).performClick();
        // Confirming the source filter shows the APK and drops the picture.
        Screens.waitUntil(() -> names(explorer).contains("tool.apk") && !names(explorer).contains("holiday.jpg"));
        // The APK-source reminder that follows is dismissed with cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.log_apk_from_reminder_choose_cancel).performClick();

        page.showClearLogDialog();
        // The dialog's right button confirms clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_button_right).performClick();
        Screens.waitUntil(() -> explorer.findViewById(R.id.log_emp).getVisibility() == View.VISIBLE);
        // names returns empty here because the list is hidden or has no rows.
        assertTrue(names(explorer).isEmpty());
    }

    /**
     * Lets the folder watch report the files written: its events settle for 2 s on the main
     * thread, then the app records the files.
     */
    private static void waitForEvents(int files) throws Exception {
        FileQuery all = new FileQuery();
        // A range from 0 to Long.MAX_VALUE covers any recorded time.
        all.setTimeRange(0, Long.MAX_VALUE);
        // Up to 300 rounds: each sleeps 20 ms of real time so the watcher thread can report, then
        // advances the main looper by 500 ms. The 2 s settle therefore takes four rounds after an
        // event, and the real-time wait is bounded near 6 s.
        for (int i = 0; i < 300 && FileQueryManager.getInstance().query(all).size() < files; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // The count must match exactly, so an extra record fails too.
        assertEquals(files, FileQueryManager.getInstance().query(all).size());
    }

    /**
     * The file names the log's rows show.
     */
    private static List<String> names(FileExplorerActivity explorer) {
        // Laying out first makes the RecyclerView bind its rows.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = explorer.findViewById(R.id.log_lst);
        List<String> names = new ArrayList<String>();
        // A missing or hidden list gives an empty result rather than an error.
        if (list != null && list.getVisibility() == View.VISIBLE) {
            collect(list, names);
        }
        return names;
    }

    /**
     * The picture thumbnails the log's rows show (each a picture with a check box).
     */
    private static List<View> thumbnails(FileExplorerActivity explorer) {
        List<View> boxes = new ArrayList<View>();
        // Only picture rows have a check box; each thumbnail is the img view inside the box's
        // parent.
        collect(explorer.findViewById(R.id.log_lst), R.id.checkBox, boxes);
        List<View> pictures = new ArrayList<View>();
        for (View box : boxes) {
            pictures.add(((View) box.getParent()).findViewById(R.id.img));
        }
        return pictures;
    }

    private static void collect(View v, List<String> out) {
        List<View> views = new ArrayList<View>();
        // Gathers the text of every visible txt_name view under v.
        collect(v, R.id.txt_name, views);
        for (View view : views) {
            out.add(((TextView) view).getText().toString());
        }
    }

    private static void collect(View v, int id, List<View> out) {
        // Invisible or gone subtrees are skipped, so hidden rows are not counted.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
