/*
 * Offers to clean folders that an uninstalled app left behind, or finishes at once when there is
 * nothing to offer. launch starts the activity in a new task with the package and app names as
 * extras. onCreate checks the settings and extras, asks the scanner for remnant folders, and then
 * either finishes or shows the dialog. One dialog is shared by all instances through a static
 * field: the first instance creates and owns it, and later instances replace its contents and
 * finish.
 */
package com.manager.explorer.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.analysis.RemnantScanner;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.UninstallRemnantDialog;
import com.manager.explorer.util.Logger;

import controlfile.AnalysisLoader.RemnantFolder;

import java.util.ArrayList;

public class UninstallMonitorActivity extends BaseActivity {
    private StatisticsManager statistics = null;
    /**
     * Shared by every instance. The dialog's dismiss listener clears it, so the next uninstall
     * creates a new dialog.
     */
    static UninstallRemnantDialog activeDialog;
    /**
     * Starts true, so the activity finishes in onResume unless onCreate clears it and handleIntent
     * leaves it clear.
     */
    boolean finishOnResume = true;
    /** True only in the instance that created the shared dialog. */
    private boolean ownsDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statistics = StatisticsManager.getInstance();
        statistics.logEvent("act4", "uninstall");

        // With the config flag set, the intent is ignored and the activity closes on resume.
        if (!AppConfig.skipUninstallCheck) {
            finishOnResume = false;
            handleIntent(getIntent());
        }

        FileExplorerActivity.setExternalLaunch(true);

    }

    private void handleIntent(Intent intent) {

        AppSettings appSettings = AppSettings.getInstance();

        // Each early return here sets the flag again, so onResume closes the activity.
        if (appSettings.isUninstallCleanEnabled() == false) {
            finishOnResume = true;
            return;
        }

        if (intent == null) {
            finishOnResume = true;
            return;
        }

        String packageName = intent.getStringExtra("packageName");
        String appName = intent.getStringExtra("appName");

        if (packageName == null || appName == null) {
            finishOnResume = true;
            return;
        }

        checkRemnants(packageName, appName);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static void launch(Context context, String packageName, String appName) {

        Intent intent = new Intent(context, UninstallMonitorActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.addFlags(flags);
        intent.putExtra("packageName", packageName);
        intent.putExtra("appName", appName);
        context.startActivity(intent);

    }

    private void checkRemnants(String packageName, String appName) {

        // The folders are read before the package is cleared from the scanner.
        ArrayList<RemnantFolder> remnants = RemnantScanner.getInstance().getRemnantFolders(packageName);
        RemnantScanner.getInstance().clearPackage(packageName);

        //no remnant folders
        if (remnants == null || remnants.isEmpty()) {
            Logger.debug("uninstallApp", "no remnant folders!");
            finish();
            return;
        }

        //has remnant folders
        showUninstallDialog(packageName, appName, remnants);

    }

    private void showUninstallDialog(String packageName, String appName, ArrayList<RemnantFolder> remnants) {

        // The first instance creates and owns the dialog. When one already exists, its contents
        // are replaced and this instance finishes at once.
        if (activeDialog == null) {
            activeDialog = new UninstallRemnantDialog(UninstallMonitorActivity.this, appName, packageName, remnants, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activeDialog = null;
                }
            });
            ownsDialog = true;

        } else {
            activeDialog.update(appName, packageName, remnants);
            finish();
        }

    }

    @Override
    protected void onDestroy() {

        // Only the owning instance dismisses the shared dialog, so instances that merely updated
        // it leave it open.
        if(ownsDialog && activeDialog != null && activeDialog.dialog != null){
            if (activeDialog.dialog != null && activeDialog.dialog.isShowing()) {
                activeDialog.dialog.dismiss();
            }
        } 

        super.onDestroy();
    }

}
