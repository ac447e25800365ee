/*
 * Handles share intents. Without PCS it hands the intent straight to LocalFileSharingActivity;
 * with PCS it asks whether to send over LAN or share to PCS. The PCS branch takes only single
 * ACTION_SEND shares and resolves content URIs from the media or com.manager.fileu authority to a
 * file path. It then refuses paths inside the app's own data directory and shares once logged in.
 * The finishOnDismiss flag decides whether closing the choice dialog ends the activity, and it is
 * cleared once a PCS share takes over finishing.
 */
package com.manager.explorer.pop.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.pcs.PcsAccountManager;
import com.manager.explorer.ui.pcs.PcsSocialLoginDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.pop.utils.FeatureChecker;

import java.io.File;
import java.io.IOException;

public class ESFileSharingActivity extends BaseActivity {

    private Dialog dialog;
    /**
     * While true, dismissing the choice dialog finishes the activity. shareFile clears it once the
     * share dialog's own dismiss listener is responsible for finishing.
     */
    private boolean finishOnDismiss = true;
    private StatisticsManager analytics = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission the activity ends before any dialog exists, and onDestroy repeats
        // this check for that reason.
        if(!hasPermission()){
            finish();
            return;
        }
        if(FeatureChecker.isPcsAvailable())
        {
            analytics = StatisticsManager.getInstance();
            analytics.logEvent("act3", "es_file_sharing");

            String[] items= new String[]{
                    getString(R.string.send_by_lan),
                    getString(R.string.es_share_name)
            };
            dialog = new BaseDialog.Builder(this)
                    .setTitle(R.string.action_share)
                    .setItems(items, -1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 dismisses the dialog and forwards the intent for LAN sharing.
                            // Item 1 shares to PCS.
                            if(which==0)
                            {
                                dialog.dismiss();
                                //局域网分享，启动局域网服务
                                createDiskAnalysisShortcut();

                            }else
                            {
                                // Multiple files are refused with a toast, and the choice dialog
                                // stays open.
                                if(Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())){
                                    ToastHelper.show(ESFileSharingActivity.this, getString(R.string.pcs_share_multiple_refused), Toast.LENGTH_SHORT);
                                }else if(Intent.ACTION_SEND.equals(getIntent().getAction())){
                                    //1.获取分享的文件的path
                                    Uri uri = (Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                                    if (uri == null) {
                                        ToastHelper.show(ESFileSharingActivity.this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                                        ESFileSharingActivity.this.finish();
                                        return;
                                    }
                                    String path = uri.getPath();
                                    // For content URIs the raw path is replaced. Only the two
                                    // listed authorities are looked up through the DATA column,
                                    // and any other authority ends the activity.
                                    if(uri.getScheme().startsWith("content")){

                                        String authority = uri.getHost();
                                        if(authority.equals("media" ) || "com.manager.fileu".equals(authority)){

                                            String[] filePathColumn = { MediaStore.MediaColumns.DATA };
                                            Cursor cursor = getContentResolver().query(uri, filePathColumn,
                                                    null, null, null);
                                            // Only the first row is read. An empty or null cursor
                                            // is treated as unsupported.
                                            if(cursor != null && cursor.getCount()>0){
                                                cursor.moveToNext();
                                                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                                                path = cursor.getString(columnIndex);
                                                cursor.close();
                                            }else{
                                                if(cursor!=null)cursor.close();
                                                ToastHelper.show(ESFileSharingActivity.this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                                                ESFileSharingActivity.this.finish();
                                                return ;
                                            }
                                        }else{
                                            ToastHelper.show(ESFileSharingActivity.this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                                            ESFileSharingActivity.this.finish();
                                            return ;
                                        }
                                    }
                                    // The data-directory check runs only for a non-null path.
                                    if (path != null && isInAppDataDir(path)) {
                                        ToastHelper.show(ESFileSharingActivity.this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                                        ESFileSharingActivity.this.finish();
                                        return ;
                                    }
                                    shareFile(ESFileSharingActivity.this, path);
                                }
                            }
                        }
                    })
                    .setCancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(finishOnDismiss)
                                finish();
                        }
                    })
                    .show();

            // Reset after showing, so closing the choice dialog ends the activity unless a share
            // later clears the flag.
            finishOnDismiss=true;
        }else
        {
            // With PCS unavailable there is no choice to offer, so the intent is forwarded at
            // once.
            createDiskAnalysisShortcut();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Compares canonical paths so "..", "." and symlinks cannot hide the location. With dataDir
     * "/data/data/app", "/data/data/app/files/a.txt" matches, but "/data/data/app2/b" does not
     * because the separator is appended. If either path cannot be resolved, the result is true and
     * the share is refused.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reuses the incoming intent with its action and extras, retargeted to
     * LocalFileSharingActivity, then ends this activity.
     */
    private void createDiskAnalysisShortcut() {
        Intent intent = getIntent();
        intent.setClass(this, LocalFileSharingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shares at once when logged in; otherwise it shows the login prompt with no cancel listener
     * and shares from its callback.
     */
    public void shareFile(Activity activity, String path){
        if (PcsAccountManager.getInstance().isLoggedIn()){
            FileTransferUtils.shareFileToPcs(activity, path, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // Cleared so that dismissing the choice dialog leaves the activity open, and the share
            // dialog's dismiss listener finishes it instead.
            finishOnDismiss=false;
        }else{
            DownloaderActivity.showPcsLoginDialog(activity, new PcsSocialLoginDialog.LoginCallback() {
                @Override
                public void onLoginFinished(boolean newAccount, String uid, String refreshToken) {
                    // Sharing goes ahead only for a successful login with a token. Any other
                    // result ends the activity.
                    if(newAccount && refreshToken != null){
                        FileTransferUtils.shareFileToPcs(activity, path, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        finishOnDismiss=false;
                    } else {
                        finish();
                    }
                }
            }, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results from login activities to the registered social login dialog, which the
        // login prompt in shareFile can open.
        PcsSocialLoginDialog dialog = PcsAccountManager.getInstance().getActiveLoginDialog();
        if (dialog != null) {
            dialog.handleActivityResult(requestCode, data, resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate returned before creating the dialog in this case, so there is nothing to
        // dismiss.
        if(!hasPermission()){
            return;
        }
        // The still-showing choice dialog is dismissed so its window does not outlive the
        // activity.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
