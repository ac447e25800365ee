/*
 * Puts a set of app features behind buttons on one screen: IAP and toolbar notifications, dialogs,
 * premium pages, permission requests and media jobs, each run directly on click. onCreate wires
 * every listener, and on API 26 and above it also calls setupJobObservers. That method reveals the
 * job controls and registers a content observer that writes changes into a text view until
 * onDestroy unregisters it. The public methods taking a View have the click-handler signature and
 * are not called from this class. Two static flags keep a premium toggle readable after this
 * screen finishes.
 */
package com.manager.explorer.pop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.daily.DailyReportManager;
import com.manager.explorer.pop.app.messagebox.MessageBoxActivity;
import com.manager.explorer.pop.app.openscreenad.PremiumSplashActivity;
import com.manager.explorer.pop.app.premium.PremiumSplashInfoData;
import com.manager.explorer.pop.app.premium.newui.NewPremiumActivity;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.LocaleHelper;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.scanner.job.ESMediaContentJob;
import com.manager.explorer.scanner.job.ESMediaStoreContentJob;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.UpgradeDialog;
import com.manager.explorer.ui.dialog.WhatsNewDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.FileItem;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.request.PermissionRequest;

import controlfile.IapNotifier;
import controlfile.AutoBackupManager;
import controlfile.FileSystemHelper;
import controlfile.PremiumLauncher;
import controlfile.ResidentToolbarManager;
import controlfile.DlnaNotificationManager;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    /**
     * Flipped by changePremiumState on each call; being static, it outlives this activity and
     * stays readable across the process.
     */
    public static boolean premiumEnabled;
    /**
     * Latched to true on the first changePremiumState call and never reset in this class, so it
     * records that the toggle was used at least once.
     */
    public static boolean premiumChanged;

    /**
     * The job views are assigned only in setupJobObservers, so they stay null below API 26; only
     * the handlers installed there, and updateJobButtons which they call, touch them.
     */
    private View scheduleMediaJobView;
    private View cancelMediaJobView;
    private View schedulePhotosJobView;
    private View cancelPhotosJobView;
    /**
     * Receives one line per changed URI from spotChangeObserver.
     */
    private TextView changesText;
    /**
     * Registered in setupJobObservers and released in onDestroy; null when it was never registered
     * or is already released, which the onDestroy check relies on.
     */
    private ContentObserver spotChangeObserver;
    /**
     * Request code handed to requestPermissions when the photos job lacks storage read access.
     */
    private static final int READ_EXTERNAL_STORAGE_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_test);

        findViewById(R.id.test_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the IAP notification with the first title and content pair; the regain
                // button below uses the second pair through the same call.
                IapNotifier.showIapNotification(FileExplorerApplication.getContext(),
                        R.string.iap_notification_title,
                        R.string.iap_notification_content);
            }
        });

        findViewById(R.id.test_regain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IapNotifier.showIapNotification(FileExplorerApplication.getContext(),
                        R.string.iap_notification_title2,
                        R.string.iap_notification_content2);
            }
        });

        findViewById(R.id.test_dlna_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DlnaNotificationManager.getInstance().showDefaultNotification();
            }
        });

        findViewById(R.id.test_resident_tool_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResidentToolbarManager.getInstance().showNotification();
            }
        });

        findViewById(R.id.test_pay_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, showTraceRouteDialog opens the premium flow through
                // PremiumLauncher.
                showTraceRouteDialog();
            }
        });

        findViewById(R.id.test_daily_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyReportManager.getInstance().openReport((Context) TestActivity.this);
            }
        });

        TextView removeAd = findViewById(R.id.test_remove_ad);
        // Only the label is set here; this view gets no click listener in this class.
        removeAd.setText(getResources().getString(R.string.iap_remove_ads));

        findViewById(R.id.test_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The restart button opens the unlock dialog rather than restarting anything.
                PremiumLauncher.showUnlockDialog();
            }
        });

        findViewById(R.id.test_version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a sample update record with one download URL, a version and a market
                // code; only reportShown is invoked on the new UpgradeDialog.
                List<String> urls = new ArrayList<>();
                urls.add("https://www.baidu.com");
                UpgradeDialog.UpdateInfo updateInfo = new UpgradeDialog.UpdateInfo();
                updateInfo.version = "1000";
                updateInfo.market = "GP";
                updateInfo.urls = urls;

                new UpgradeDialog(TestActivity.this, 2, updateInfo, 1).reportShown();
            }
        });

        findViewById(R.id.test_msg_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBoxActivity.open(TestActivity.this);
            }
        });

        findViewById(R.id.test_auth_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ServerAuthCodeActivity, which starts Google sign-in on its first creation
                // and shows the returned server auth code.
                Intent intent = new Intent(TestActivity.this, ServerAuthCodeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.test_remote_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FileItem> files = FileSystemHelper.listFiles(TestActivity.this, "net://");
                for (FileItem file : files) {

                }
            }
        });

        findViewById(R.id.test_update_msg_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button id mentions a message background, but the handler shows the
                // what's-new dialog through createDiskAnalysisShortcut.
                createDiskAnalysisShortcut();
            }
        });

        findViewById(R.id.test_get_accounts_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests GET_ACCOUNTS through PermissionRequest, passing a tip string resource
                // along with the permission name.
                PermissionRequest
                        .with(TestActivity.this)
                        .permission("android.permission.GET_ACCOUNTS", R.string.tip_get_accounts_permission)
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }
        });

        findViewById(R.id.test_draw_overlays_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same request pattern as above, for SYSTEM_ALERT_WINDOW with its own tip string.
                PermissionRequest
                        .with(TestActivity.this)
                        .permission("android.permission.SYSTEM_ALERT_WINDOW", R.string.tip_main_page_auto_close_swipe_permission)
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }
        });

        findViewById(R.id.test_write_setting_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the two requests above, WRITE_SETTINGS is requested without a tip string
                // resource.
                PermissionRequest
                        .with(TestActivity.this)
                        .permission("android.permission.WRITE_SETTINGS")
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }
        });

        findViewById(R.id.test_swipe_toast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.manager.explorer.ui.view.ToastHelper.show(TestActivity.this, R.string.tip_main_page_swipe_no_permission, Toast.LENGTH_LONG);
            }
        });

        final Button remainderButton = findViewById(R.id.test_remainder_bt);
        remainderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replaces the button label with the language string returned by
                // LocaleHelper.
                remainderButton.setText(LocaleHelper.getLanguage2());
            }
        });

        findViewById(R.id.test_wifi_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the app's own BaseDialog builder; the dialog is marked cancelable, and its
                // single positive button only dismisses it.
                new com.manager.explorer.ui.dialog.BaseDialog.Builder(TestActivity.this)
                        .setTitle(R.string.message_hint)
                        .setMessage(R.string.sender_setting_mode_dialog_content)
                        .setPositiveButton(R.string.sender_setting_mode_dialog_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });

        // Job controls and the observer exist only on API 26 and above; on older versions the job
        // fields stay null and those views keep the visibility the layout gives them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setupJobObservers();

        final ProgressBar progressBar = findViewById(R.id.progress);
        // Starts indeterminate; the button below switches it to a fixed 20 out of the bar's
        // maximum, which is 100 unless the layout sets another.
        progressBar.setIndeterminate(true);
        findViewById(R.id.test_prog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(20);
            }
        });

    }

    /**
     * Called once from onCreate on API 26 and above. The observer's Handler binds to the calling
     * thread's looper, here the main thread, so onChange may update views directly. Then the four
     * job buttons and the text view are made visible and wired, and the observer is registered
     * last.
     */
    private void setupJobObservers() {
        // Appends every changed URI to the changes text
        spotChangeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(final boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // changesText is assigned further down in this method, before the observer is
                // registered, so it is set by the time onChange can run.
                changesText.append(uri.toString());
                changesText.append("\n");
            }
        };

        scheduleMediaJobView = findViewById(R.id.schedule_media_job);
        cancelMediaJobView = findViewById(R.id.cancel_media_job);
        schedulePhotosJobView = findViewById(R.id.schedule_photos_job);
        cancelPhotosJobView = findViewById(R.id.cancel_photos_job);
        changesText = (TextView) findViewById(R.id.changes_text);
        scheduleMediaJobView.setVisibility(View.VISIBLE);
        cancelMediaJobView.setVisibility(View.VISIBLE);
        schedulePhotosJobView.setVisibility(View.VISIBLE);
        cancelPhotosJobView.setVisibility(View.VISIBLE);
        changesText.setVisibility(View.VISIBLE);
        scheduleMediaJobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every schedule or cancel is followed by updateJobButtons so each button pair
                // reflects the job's new state.
                ESMediaContentJob.schedule(TestActivity.this);
                updateJobButtons();
            }
        });
        cancelMediaJobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESMediaContentJob.cancel(TestActivity.this);
                updateJobButtons();
            }
        });

        schedulePhotosJobView.setOnClickListener(new View.OnClickListener() {
            // checkSelfPermission and requestPermissions need API 23, which always holds here
            // because setupJobObservers runs only on API 26 and above.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Without storage read access the click only asks for it under
                // READ_EXTERNAL_STORAGE_PERMISSION and schedules nothing on this tap.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE_PERMISSION);
                } else {
                    ESMediaStoreContentJob.schedule(TestActivity.this, true);
                    updateJobButtons();
                }
            }
        });
        cancelPhotosJobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESMediaStoreContentJob.cancel(TestActivity.this);
                updateJobButtons();
            }
        });

        // notifyForDescendants is true, so changes to any URI under MEDIA_URI, not only MEDIA_URI
        // itself, reach the observer.
        getContentResolver().registerContentObserver(ESMediaContentJob.MEDIA_URI,
                true, spotChangeObserver);
    }

    /**
     * Enables exactly one button of each pair: a scheduled job leaves only cancel clickable,
     * otherwise only schedule. The two jobs are checked separately, so a scheduled media job with
     * no photos job leaves media-cancel and photos-schedule enabled.
     */
    private void updateJobButtons() {
        if (ESMediaContentJob.isScheduled(this)) {
            scheduleMediaJobView.setEnabled(false);
            cancelMediaJobView.setEnabled(true);
        } else {
            scheduleMediaJobView.setEnabled(true);
            cancelMediaJobView.setEnabled(false);
        }
        if (ESMediaStoreContentJob.isScheduled(this)) {
            schedulePhotosJobView.setEnabled(false);
            cancelPhotosJobView.setEnabled(true);
        } else {
            schedulePhotosJobView.setEnabled(true);
            cancelPhotosJobView.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Despite the name, this reads the current version name and shows the what's-new dialog for
     * it.
     */
    public void createDiskAnalysisShortcut() {
        String versionName = com.manager.explorer.pop.view.AppInfo.getVersionName();
        new WhatsNewDialog(this).showWhatsNew(this, versionName);
    }

    private void showTraceRouteDialog() {
        // Launches the premium flow, tagging its source with a TraceRoute named Test.
        PremiumLauncher.launchPremium(this,
                0,
                TraceRoute.create("Test"));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers devices below API 26, where setupJobObservers never ran; clearing
        // the field keeps a repeat call from unregistering twice.
        if (spotChangeObserver != null) {
            getContentResolver().unregisterContentObserver(spotChangeObserver);
            spotChangeObserver = null;
        }
        super.onDestroy();
    }

    /**
     * Sets both horizontal guide flags, then closes this screen and refreshes
     * FileExplorerActivity's current page. finish only schedules the close, so the refresh still
     * runs in this call. It needs FileExplorerActivity.getInstance() to return a live instance.
     */
    public void showHoriGuide(View view) {
        AppSettings2.getInstance().setShowHoriGuide(true);
        AppSettings2.getInstance().setShowHoriGuideHint(true);
        finish();
        FileExplorerActivity.getInstance().refreshCurrentPage();
    }

    public void showCantDownloadBlobToast(View view) {
        com.manager.explorer.ui.view.ToastHelper.show(R.string.cant_download_web_blob_video);
    }

    public void showAddToListText(View view) {
        // Shows the success and failure strings together in one plain dialog, each after a fixed
        // label.
        new AlertDialog.Builder(this).setMessage("成功："
                + getString(R.string.add_song_to_list_success)
                + "\n失败："
                + getString(R.string.add_song_to_list_failed)).show();
    }

    public void showPremiumSplashPage(View view) {
        // Fills two monthly SKUs (period "m") with fixed IDs and prices and sends them to
        // PremiumSplashActivity under the "info" extra. putExtra only accepts such an object if
        // PremiumSplashInfoData is Serializable or Parcelable.
        PremiumSplashInfoData info = new PremiumSplashInfoData();
        PremiumSplashInfoData.PremiumSplashSku skuMonth = new PremiumSplashInfoData.PremiumSplashSku();
        skuMonth.pSkuId = "es_premiun_global1m_1211";
        skuMonth.pUnitPrice = "$5.99";
        skuMonth.pPeriod = "m";
        info.sku1 = skuMonth;
        PremiumSplashInfoData.PremiumSplashSku sku2 = new PremiumSplashInfoData.PremiumSplashSku();
        sku2.pSkuId = "es_premiun_global1m_1212";
        sku2.pUnitPrice = "$2.99";
        sku2.pPeriod = "m";
        info.sku2 = sku2;
        Intent intent = new Intent(this, PremiumSplashActivity.class);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    /**
     * Each tap flips premiumEnabled (false, true, false, …) while premiumChanged stays true after
     * the first tap. It then closes this screen and refreshes the explorer's current page, as
     * showHoriGuide does.
     */
    public void changePremiumState(View view) {
        if (!premiumChanged)
            premiumChanged = true;
        premiumEnabled = !premiumEnabled;
        finish();
        FileExplorerActivity.getInstance().refreshCurrentPage();
    }

    public void premiumChangeDialog(View view) {
    }

    public void recallDialog(View view) {
        startActivity(new Intent(this, NewPremiumActivity.class));
    }

    public void autoBackUp(View view) {
        AutoBackupManager.getInstance().scheduleJob(4, true);
    }

    /**
     * Same close-then-refresh sequence as showHoriGuide, here for the local-page auto-backup guide
     * flag.
     */
    public void showLocalPageAutoBackupGuide(View view) {
        AppSettings2.getInstance().setShowLocalAutoBackupGuide(true);
        finish();
        FileExplorerActivity.getInstance().refreshCurrentPage();
    }
}
