package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.pop.app.DefaultWindowSetting;
import com.manager.explorer.pop.app.UsbMonitorActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.ActionBarRedDot;
import controlfile.SearchCategoryPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {

    private File root;

    private FileExplorerActivity start(long total, long free) throws Exception {
        root = Device.primaryStorage(total, free);
        new File(root, "Music").mkdirs();
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
        return explorer;
    }

    private static View tab(FileExplorerActivity explorer, int index, int id) {
        TabLayout tabs = explorer.findViewById(R.id.main_tabLayout);
        return tabs.getTabAt(index).getCustomView().findViewById(id);
    }

    @Test
    public void secondWindowOpensSwitchesAndCloses() throws Exception {
        FileExplorerActivity explorer = start(100L << 30, 50L << 30);
        ((View) explorer.findViewById(R.id.home_sdcard_progress).getParent()).performClick();
        Screens.waitUntil(() -> explorer.getTabManager().getTabCount() == 2);
        assertEquals(1, explorer.getTabManager().getCurrentIndex());

        tab(explorer, 0, R.id.main_tab_item_root_rl).performClick();
        Screens.waitUntil(() -> explorer.getTabManager().getCurrentIndex() == 0);
        assertEquals("Home", ((TextView) explorer.findViewById(R.id.path_bar)).getText().toString());

        tab(explorer, 1, R.id.main_tab_item_root_rl).performClick();
        Screens.waitUntil(() -> explorer.getTabManager().getCurrentIndex() == 1);
        assertFalse(explorer.getCurrentTab().isHome());

        tab(explorer, 1, R.id.main_tab_item_close_iv).performClick();
        Screens.waitUntil(() -> explorer.getTabManager().getTabCount() == 1);
        assertTrue(explorer.getCurrentTab().isHome());
    }

    @Test
    public void leftDrawerPlaceOpensItsPage() throws Exception {
        FileExplorerActivity explorer = start(100L << 30, 50L << 30);
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        drawers.openDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> find(explorer.findViewById(R.id.start_drawer), "Places") != null);
        find(explorer.findViewById(R.id.start_drawer), "Places").performClick();
        Screens.waitUntil(() -> find(explorer.findViewById(R.id.start_drawer), "Internal storage") != null);

        find(explorer.findViewById(R.id.start_drawer), "Internal storage").performClick();
        drawers.closeDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> root.getAbsolutePath().equals(explorer.getCurrentPath()));
        assertEquals(2, explorer.getTabManager().getTabCount());
        assertFalse(drawers.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerOpensTheNetworkPlacesAndTheDownloads() throws Exception {
        FileExplorerActivity explorer = start(100L << 30, 50L << 30);
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        String[][] places = {{"Network", "LAN", "smb://"}, {"Network", "FTP, SFTP, WebDAV", "net://"},
                {"Network", "Cloud", "gdrive://"}, {"Tools", "Downloads", "download://"}};
        for (String[] place : places) {
            drawers.openDrawer(GravityCompat.START, false);
            Screens.waitUntil(() -> find(explorer.findViewById(R.id.start_drawer), place[0]) != null);
            if (find(explorer.findViewById(R.id.start_drawer), place[1]) == null) {
                find(explorer.findViewById(R.id.start_drawer), place[0]).performClick();
            }
            Screens.waitUntil(() -> find(explorer.findViewById(R.id.start_drawer), place[1]) != null);
            find(explorer.findViewById(R.id.start_drawer), place[1]).performClick();
            drawers.closeDrawer(GravityCompat.START, false);
            Screens.waitUntil(() -> place[2].equals(explorer.getCurrentPath()));
        }
    }

    @Test
    public void searchButtonDropsTheSearchCategories() throws Exception {
        FileExplorerActivity explorer = start(100L << 30, 50L << 30);
        explorer.findViewById(R.id.main_tab_search_btn).performClick();
        assertTrue(org.robolectric.Shadows.shadowOf(explorer.getApplication()).getLatestPopupWindow() instanceof SearchCategoryPopup);
        assertTrue(org.robolectric.Shadows.shadowOf(explorer.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void storageFullerThanEightyPercentRaisesTheRedDot() throws Exception {
        start(100L << 30, 15L << 30);
        assertTrue(ActionBarRedDot.isRedDotShown());
    }

    @Test
    public void storageBelowEightyPercentKeepsTheRedDotOff() throws Exception {
        start(100L << 30, 30L << 30);
        assertFalse(ActionBarRedDot.isRedDotShown());
    }

    @Test
    public void twelveWindowsAtMost() throws Exception {
        FileExplorerActivity explorer = start(100L << 30, 50L << 30);
        String music = new File(root, "Music").getAbsolutePath();
        for (int i = 1; i < 12; i++) {
            explorer.openNewWindow(music);
        }
        assertEquals(12, explorer.getTabManager().getTabCount());
        explorer.openNewWindow(music);
        assertEquals(12, explorer.getTabManager().getTabCount());
        assertEquals("At most 12 windows can be open", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachedUsbDriveShowsItsVolume() throws Exception {
        start(100L << 30, 50L << 30);
        File usb = new File(root.getParentFile(), "usbdrive");
        BrowseTest.write(new File(usb, "song.mp3"), 100);
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB drive",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowStatFs.registerStats(usb, 1000, 500, 500);

        // The system hands the attached drive to the app's USB screen, which forwards to the window.
        UsbMonitorActivity monitor = Robolectric.buildActivity(UsbMonitorActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get();
        Intent forwarded = shadowOf(monitor).getNextStartedActivity();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, forwarded).setup().get();
        Screens.waitUntil(() -> usb.getAbsolutePath().equals(explorer.getCurrentPath()));
        Screens.waitUntil(() -> {
            Screens.layout(explorer.getWindow().getDecorView());
            return find(explorer.getCurrentPage().getRootView(), "song.mp3") != null;
        });
    }

    @Test
    public void aTypedSambaUserIsKeptBesideAnotherSavedAccountOnThatHost() throws Exception {
        Device.setAllFilesAccess(true);
        NetworkLocationManager.getInstance().addServer("smb://bob:secret@nas/", "nas");
        DefaultWindowSetting windows = Robolectric.buildActivity(DefaultWindowSetting.class).setup().get();
        windows.findViewById(R.id.multiwindow_new).performClick();
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.settype).performClick();
        ListView types = ((BaseDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.base_dialog_list);
        types.performItemClick(null, 3, 3);
        ((EditText) dialog.findViewById(R.id.edit_path)).setText("alice@nas/music");
        Screens.layout(dialog.getWindow().getDecorView());
        find(dialog.getWindow().getDecorView(), "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("smb://alice@nas/music/"), DefaultWindowSetting.getWindowList(windows));
    }

    /**
     * The visible view whose text starts with or ends with the label, searched depth first.
     */
    static View find(View view, String label) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.equals(label) || text.endsWith(" " + label)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
