package com.manager.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.manager.explorer.pop.netfs.CloudDriveHost;
import com.manager.explorer.ui.autobackup.activity.AutoBackupActivity;
import com.manager.explorer.ui.autobackup.activity.AutoBackupFolderChooseActivity;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.sun.net.httpserver.HttpServer;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import controlfile.AutoBackupPayDialog;
import controlfile.PremiumManager;

/**
 * Auto backup: a premium feature. Unpaid, switching a type on offers the purchase; bought, the
 * chosen folders are copied to the chosen place, new files only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoBackupTest {

    @After
    public void tearDown() {
        Store.clear();
    }

    private static AutoBackupActivity openBackup() throws Exception {
        AutoBackupActivity backup = Robolectric.buildActivity(AutoBackupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoBackupActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return backup;
    }

    /** Opens a type's screen from the overview, as a tap on its row does. */
    private static void openType(AutoBackupActivity backup, int rowId) throws Exception {
        backup.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitUntil(() -> backup.findViewById(R.id.autobackup_switch_layout) != null);
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing()) {
            guide.findViewById(R.id.tv_got_it).performClick();
        }
        Screens.layout(backup.getWindow().getDecorView());
    }

    @Test
    public void unpaidSwitchingABackupOnShowsThePayDialog() throws Exception {
        Store.installPlayStore();
        Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        AutoBackupActivity backup = openBackup();
        assertEquals("Off", ((TextView) backup.findViewById(R.id.img_path_tv)).getText().toString());
        Screens.save(backup, "auto_backup_main");
        openType(backup, R.id.img_backup_layout);

        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof AutoBackupPayDialog);
        assertTrue(dialog.isShowing());
        assertFalse(((CheckBox) backup.findViewById(R.id.switchWidget)).isChecked());
        Screens.save(dialog.getWindow().getDecorView(), "auto_backup_pay_dialog");
    }

    @Test
    public void aLocalFoldersBannerOpensAutoBackup() throws Exception {
        Store.installPlayStore();
        Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        com.manager.explorer.pop.view.FileExplorerActivity explorer = Robolectric.buildActivity(
                com.manager.explorer.pop.view.FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
        ((View) explorer.findViewById(R.id.home_sdcard_progress).getParent()).performClick();
        Screens.waitUntil(() -> explorer.getCurrentPage().getRootView().findViewById(R.id.tv_action) != null);
        Screens.save(explorer, "auto_backup_banner");

        explorer.getCurrentPage().getRootView().findViewById(R.id.tv_action).performClick();
        Intent next = shadowOf(explorer).getNextStartedActivity();
        assertEquals(AutoBackupActivity.class.getName(), next.getComponent().getClassName());
        AutoBackupActivity backup = Robolectric.buildActivity(AutoBackupActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        openType(backup, R.id.img_backup_layout);
        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoBackupPayDialog);
    }

    /**
     * Bought: the folders screen with Docs chosen to back up.
     */
    private static AutoBackupActivity boughtWithDocs() throws Exception {
        // the test's own purchase of the auto-backup feature; the app's license check finds it
        BillingClient.addPurchase(new Purchase("{\"productId\":\"es_premium_autobackup_inapp\","
                + "\"orderId\":\"GPA.test-2\",\"purchaseToken\":\"tok2\"}", "sig", BillingClient.SkuType.INAPP));
        PremiumManager.getInstance().checkLicense(true, null);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitUntil(() -> PremiumManager.getInstance().isPremiumFeature("autobackup"));

        AutoBackupActivity backup = openBackup();
        openType(backup, R.id.file_backup_layout);

        // choose the folder: the folders list, "Add folder", long-press Docs, confirm
        backup.findViewById(R.id.setting_path_layout).performClick();
        Intent choose = shadowOf(backup).getNextStartedActivity();
        assertEquals(AutoBackupFolderChooseActivity.class.getName(), choose.getComponent().getClassName());
        AutoBackupFolderChooseActivity chooser =
                Robolectric.buildActivity(AutoBackupFolderChooseActivity.class, choose).setup().get();
        TextView button = chooser.findViewById(R.id.confirm);
        Screens.waitUntil(() -> "Add folder".contentEquals(button.getText()));
        button.performClick();
        RecyclerView grid = chooser.findViewById(R.id.grid_view);
        Screens.waitUntil(() -> {
            Screens.layout(chooser.getWindow().getDecorView());
            return row(grid, "Docs") != null;
        });
        row(grid, "Docs").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView confirm = chooser.findViewById(R.id.confirm);
        assertEquals("OK (1)", confirm.getText().toString());
        Screens.save(chooser, "auto_backup_choose_folder");
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(1, result.getIntExtra("extra_folder_count", 0));
        shadowOf(backup).receiveResult(choose, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 folders", ((TextView) backup.findViewById(R.id.path_tv)).getText().toString());
        return backup;
    }

    /**
     * Bought: the folders screen with Docs chosen to back up and the SD card chosen as the place.
     */
    private static AutoBackupActivity boughtWithDocsToSdCard(File sd) throws Exception {
        AutoBackupActivity backup = boughtWithDocs();
        // choose where backups go: the SD card
        backup.findViewById(R.id.setting_account_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        places.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sd.getName(), ((TextView) backup.findViewById(R.id.account_name_tv)).getText().toString());
        return backup;
    }

    @Test
    public void boughtABackupRunCopiesTheChosenFoldersNewFilesOnly() throws Exception {
        Store.installPlayStore();
        File phone = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        File sd = sdCard();
        File docs = new File(phone, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 100);
        BrowseTest.write(new File(docs, "b.txt"), 200);
        AutoBackupActivity backup = boughtWithDocsToSdCard(sd);

        // switch on: the run copies the folder's files
        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) backup.findViewById(R.id.switchWidget)).isChecked());
        File target = new File(sd, "Backup/" + Build.MODEL + "/Folders/Docs");
        Screens.waitUntil(() -> new File(target, "b.txt").length() == 200
                && new File(target, "a.txt").length() == 100);
        TextView state = backup.findViewById(R.id.state_tv);
        Screens.waitUntil(() -> state.getText().toString().startsWith("Last backup:"));

        // a new file: the next run copies it and leaves the files backed up already
        Files.write(new File(target, "a.txt").toPath(), new byte[]{1});
        BrowseTest.write(new File(docs, "c.txt"), 300);
        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        Screens.waitUntil(() -> new File(target, "c.txt").length() == 300);
        assertTrue(((CheckBox) backup.findViewById(R.id.switchWidget)).isChecked());
        Thread.sleep(200);
        assertEquals(1, new File(target, "a.txt").length());
        Screens.save(backup, "auto_backup_folders");
    }

    @Test
    public void aRunWhoseFoldersAreGoneReportsTheError() throws Exception {
        Store.installPlayStore();
        File phone = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        File sd = sdCard();
        File docs = new File(phone, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 100);
        AutoBackupActivity backup = boughtWithDocsToSdCard(sd);
        new File(docs, "a.txt").delete();
        docs.delete();

        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        TextView state = backup.findViewById(R.id.state_tv);
        Screens.waitUntil(() -> "Backup failed: the folders are missing".contentEquals(state.getText()));
        assertFalse(new File(sd, "Backup").exists());
        Screens.save(backup, "auto_backup_error");
    }

    @Test
    public void boughtABackupRunCopiesTheFolderToTheSignedInDrive() throws Exception {
        Store.installPlayStore();
        File phone = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        File docs = new File(phone, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 100);
        BrowseTest.write(new File(docs, "b.txt"), 200);
        HttpServer server = driveSignInService();
        try {
            AutoBackupActivity backup = boughtWithDocs();

            // no place yet: the account row starts the Drive sign-in; alice signs in
            backup.findViewById(R.id.setting_account_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent signIn = shadowOf(backup).getNextStartedActivity();
            shadowOf(backup).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                    .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "1001")
                    .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code-alice"));
            TextView account = backup.findViewById(R.id.account_name_tv);
            Screens.waitUntil(() -> "alice".contentEquals(account.getText()));

            backup.findViewById(R.id.autobackup_switch_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((CheckBox) backup.findViewById(R.id.switchWidget)).isChecked());
            String folder = "/Backup/" + Build.MODEL + "/Folders/Docs";
            File onDrive = new File(CloudDriveHost.getFolder("googledrive", "alice"), folder);
            Screens.waitUntil(() -> new File(onDrive, "a.txt").length() == 100
                    && new File(onDrive, "b.txt").length() == 200);
            for (String name : List.of("a.txt", "b.txt")) {
                assertArrayEquals(Files.readAllBytes(new File(docs, name).toPath()),
                        Files.readAllBytes(new File(onDrive, name).toPath()));
            }
            TextView state = backup.findViewById(R.id.state_tv);
            Screens.waitUntil(() -> state.getText().toString().startsWith("Last backup:"));

            // the Drive's own listing shows them
            List<String> names = new ArrayList<>();
            for (FileItem item : FileSystem.getInstance().listFiles(
                    FileSystem.resolve("googledrive://alice:fake@googledrive" + folder), true, null)) {
                names.add(item.getName());
            }
            Collections.sort(names);
            assertEquals(List.of("a.txt", "b.txt"), names);
            Screens.save(backup, "auto_backup_drive");
        } finally {
            server.stop(0);
        }
    }

    /**
     * The app's server (a loopback stand-in) trading alice's sign-in code for her account, the
     * device online and with the sign-in service, as CloudTest has them.
     */
    private static HttpServer driveSignInService() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/authorize", exchange -> {
            boolean alice = new String(exchange.getRequestBody().readAllBytes(), "UTF-8").contains("code-alice");
            byte[] answer = (alice ? "{\"account\":\"alice\"}" : "{}").getBytes("UTF-8");
            exchange.sendResponseHeaders(alice ? 200 : 403, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cloud", Context.MODE_PRIVATE).edit().putString("server_url", "http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ResolveInfo signIn = new ResolveInfo();
        signIn.activityInfo = new ActivityInfo();
        signIn.activityInfo.packageName = "com.google.android.gms";
        signIn.activityInfo.name = "SignInActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(GoogleSignIn.ACTION_SIGN_IN), signIn);
        return server;
    }

    /** A mounted SD card besides the phone's own storage. */
    private static File sdCard() {
        File root = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        root.mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", root, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        int free = (int) ((2L << 30) / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, free * 2, free, free);
        return root;
    }

    private static View row(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.name);
            if (label != null && name.contentEquals(label.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
