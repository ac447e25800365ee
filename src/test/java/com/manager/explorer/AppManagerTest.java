/*
 * Fakes installed packages through Robolectric's package manager shadow, opens the app manager
 * from the home page, taps app rows and inspects the dialogs each tap raises through ShadowDialog.
 * Each test calls start first, which sets the shared root and explorer fields and turns root
 * access off. The row helpers come from RecycleBinTest and read the current page's list. A package
 * whose source path is a real zip on storage opens as an archive from its details, while one whose
 * path is no package file leads to its permission list. The last test binds a service so that,
 * with root, that list can change a permission.
 */
package com.manager.explorer;

import static com.manager.explorer.RecycleBinTest.click;
import static com.manager.explorer.RecycleBinTest.find;
import static com.manager.explorer.RecycleBinTest.names;
import static com.manager.explorer.RecycleBinTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.manager.explorer.permmgrservice.service.PermMgrService;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.AppCategoryView;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.manager.fs.impl.local.RootShell;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app manager: "Apps" on the home page lists the installed apps by category (user, system,
 * APK files on storage); an app's details open it, uninstall it, show its package file as an
 * archive, or list its permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private File root;
    private FileExplorerActivity explorer;

    @Test
    public void appsFromHomeListInstalledAppsAndDetailsShowThePackageAsAnArchive() throws Exception {
        start();
        // The app's source path is this real zip, so viewing its file can open it as an archive.
        File apk = new File(root, "Download/notes.apk");
        zip(apk, "AndroidManifest.xml", "classes.dex");
        install("com.example.notes", "Notes", "2.1", apk.getPath(), false);
        // FLAG_SYSTEM keeps Settings out of the user apps list that the page starts on.
        install("com.android.settings", "Settings", "14", "/system/app/Settings.apk", true);

        openApps();
        // The list of names is the failure message, to show what was listed instead.
        assertTrue(names(explorer).toString(), names(explorer).contains("Notes"));
        assertFalse(names(explorer).contains("Settings"));

        // Tapping a row opens the details dialog that is checked below.
        tap("Notes");
        Dialog details = shownDialog();
        assertEquals("Notes", text(details, R.id.property_file_name));
        assertEquals("2.1", text(details, R.id.property_version_text));
        assertEquals("com.example.notes", text(details, R.id.property_pname_text));

        // "View file" opens the package file as an archive, in a window of its own.
        click(details.findViewById(R.id.permissions));
        Screens.waitUntil(() -> explorer.getCurrentPage() instanceof ArchiveFileGridViewWrapper
                && names(explorer).equals(List.of("AndroidManifest.xml", "classes.dex")));
        // Opening the archive also closes the details dialog.
        assertFalse(details.isShowing());
    }

    @Test
    public void theCategoryPickerSwitchesToSystemAppsAndApkFiles() throws Exception {
        start();
        zip(new File(root, "Download/game.apk"), "AndroidManifest.xml");
        // This source path names a file that is never written, so only game.apk shows under APK
        // files.
        install("com.example.notes", "Notes", "2.1", new File(root, "x.apk").getPath(), false);
        install("com.android.settings", "Settings", "14", "/system/app/Settings.apk", true);
        openApps();
        TextView title = explorer.getCurrentPage().getRootView().findViewById(R.id.tv_app_catgory);
        assertEquals("User apps", title.getText().toString());

        // Position 1 in the category popup is system apps, and position 2 is APK files.
        pickCategory(1);
        Screens.waitUntil(() -> names(explorer).contains("Settings") && !names(explorer).contains("Notes"));
        assertEquals("System apps", title.getText().toString());

        pickCategory(2);
        Screens.waitUntil(() -> names(explorer).equals(List.of("game.apk")));
        assertEquals("APK files", title.getText().toString());
    }

    @Test
    public void uninstallAsksTheSystemAndPermissionsListWhatTheAppRequests() throws Exception {
        start();
        PackageInfo calc = install("com.example.calc", "Calc", "1.0", "/data/app/com.example.calc/base", false);
        // The single requested permission, so the list below has exactly one row.
        calc.requestedPermissions = new String[]{"android.permission.CAMERA"};
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        camera.packageName = "android";
        camera.nonLocalizedLabel = "take pictures and videos";
        // Registers the permission's label, which is the text the list row shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(camera);
        openApps();

        tap("Calc");
        // Uninstall starts the system's delete activity for the package rather than removing it
        // itself.
        click(shownDialog().findViewById(R.id.uninstall));
        Intent uninstall = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.calc", uninstall.getDataString());

        // Not a package file: the button lists the permissions, read only without root.
        tap("Calc");
        Dialog details = shownDialog();
        click(details.findViewById(R.id.permissions));
        // Waits for a dialog newer than the details one.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != details && ShadowDialog.getLatestDialog().isShowing());
        Dialog permissions = ShadowDialog.getLatestDialog();
        ListView list = findList(permissions.getWindow().getDecorView());
        // The adapter may fill after the dialog shows, so its count is waited for.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("take pictures and videos", ((TextView) row.findViewById(R.id.common_dialog_item_text)).getText().toString());
        // start turned root off, so the row's checkbox is hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.common_dialog_item_checkbox).getVisibility());
    }

    @Test
    public void withRootAndThePermissionServiceAPermissionIsTurnedOffAndOnAgain() throws Exception {
        start();
        // With root granted and the service below bound, the list shows a checkbox for each
        // permission.
        RootShell.setGranted(true);
        install("com.manager.explorer.permmgrservice", "Permission service", "1", "/data/app/perm/base", false);
        PackageInfo calc = install("com.example.calc", "Calc", "1.0", "/data/app/com.example.calc/base", false);
        calc.requestedPermissions = new String[]{"android.permission.CAMERA"};
        // The host runs no bound services and signs no package: the bind reaches the companion's
        // stand-in, signed with the app's key.
        shadowOf(explorer.getPackageManager()).getInternalMutablePackageInfo(explorer.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        // Maps this bind intent to the binder of a service that Robolectric created, so the app's
        // bindService call reaches real service code.
        Intent bind = new Intent("ESPermMgrService").setComponent(new ComponentName(explorer, PermMgrService.class));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.setupService(PermMgrService.class).onBind(bind));
        openApps();

        tap("Calc");
        Dialog details = shownDialog();
        click(details.findViewById(R.id.permissions));
        // Waits for a new dialog whose list holds the one permission row.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != details && ShadowDialog.getLatestDialog().isShowing()
                && findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null
                && findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount() == 1);
        Dialog permissions = ShadowDialog.getLatestDialog();
        assertEquals("Manage permissions", text(permissions, R.id.base_dialog_title));
        ListView list = findList(permissions.getWindow().getDecorView());
        // The row starts checked.
        assertTrue(checkbox(list).isChecked());

        // Each item click toggles the checkbox; the waits let each change come back before the
        // next click.
        list.performItemClick(null, 0, 0);
        Screens.waitUntil(() -> !checkbox(list).isChecked());
        list.performItemClick(null, 0, 0);
        Screens.waitUntil(() -> checkbox(list).isChecked());
    }

    /**
     * Builds a fresh row from the adapter on each call, so it reflects the current state, and
     * checks the box is shown before returning it.
     */
    private static android.widget.CheckBox checkbox(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.common_dialog_item_checkbox).getVisibility());
        return row.findViewById(R.id.common_dialog_item_checkbox);
    }

    /**
     * Sets the fields the helpers use and turns root off, so only a test that wants root has to
     * turn it on.
     */
    private void start() throws Exception {
        root = Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        RootShell.setGranted(false);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // Waits for the home page's storage bar, a sign that the home page is built.
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
    }

    /**
     * Taps "Apps" in the home page's category strip.
     */
    private void openApps() throws Exception {
        Screens.waitUntil(() -> find(explorer.getWindow().getDecorView(), "Apps") != null);
        click(find(explorer.getWindow().getDecorView(), "Apps"));
        // Waits until the category page shows and its loading indicator is gone.
        Screens.waitUntil(() -> explorer.getCurrentPage() instanceof AppCategoryView
                && !explorer.getCurrentPage().isProgressVisible());
    }

    /**
     * Opens the category popup from the page header and clicks the item at this position; the
     * popup must close after the choice.
     */
    private void pickCategory(int position) throws Exception {
        click(explorer.getCurrentPage().getRootView().findViewById(R.id.ll_app_catgory_content));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = popup.getContentView().findViewById(R.id.listview);
        list.performItemClick(null, position, position);
        assertFalse(popup.isShowing());
    }

    /**
     * Builds an app record and a package record and installs them into the shadow package manager;
     * publicSourceDir matches sourceDir, and the record is returned so a test can add fields such
     * as permissions.
     */
    static PackageInfo install(String pkg, String label, String version, String sourceDir, boolean system) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.sourceDir = sourceDir;
        app.publicSourceDir = sourceDir;
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Each entry's bytes are its own name in the platform default charset; parent folders are
     * created first.
     */
    private static void zip(File file, String... entries) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
    }

    /**
     * Waits for the name, then clicks the row at the name's index in names(), which relies on the
     * rows' child order matching that list.
     */
    private void tap(String name) throws Exception {
        Screens.waitUntil(() -> names(explorer).contains(name));
        rows(explorer).getChildAt(names(explorer).indexOf(name)).performClick();
    }

    /**
     * Returns the latest dialog once it is showing; a dialog that is still showing from before
     * also matches until a newer one appears.
     */
    private static Dialog shownDialog() throws Exception {
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Text of the view with this id, which must be a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first ListView that has an adapter; returns null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
