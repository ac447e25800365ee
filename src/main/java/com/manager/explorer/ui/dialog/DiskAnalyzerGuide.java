/*
 * Sends the user to a separate storage analysis app. When its package is installed, that app's
 * launcher activity is started; otherwise a modal dialog offers a download link. openDiskAnalyzer
 * is the single entry point and picks one of the two private paths by the install check. The
 * dialog class receives the link through its constructor and builds its whole view there, so it is
 * ready once constructed and only needs show().
 */
package com.manager.explorer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardLauncher;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.AppInstallChecker;

public class DiskAnalyzerGuide {

    /**
     * The same package name is used for both the install check and the launch, so the two strings
     * must stay identical.
     */
    public void openDiskAnalyzer(Context context) {
        if (AppInstallChecker.isInstalled("com.storage.space.es.diskanalyzer")) {
            launchApp(context, "com.storage.space.es.diskanalyzer");
        } else {
            showDownloadDialog(context);
        }
    }

    private void showDownloadDialog(Context context) {
        DiskAnalyzerDialog diskAnalyzerDialog = new DiskAnalyzerDialog(context, "https://play.google.com/store/apps/details?id=com.storage.space.es.diskanalyzer&utm_source=estrongs&utm_medium=fileexplorer&utm_campaign=esfileplorer");
        diskAnalyzerDialog.show();
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity; in that
     * case nothing happens and no dialog is shown either. NEW_TASK lets startActivity work from a
     * non-activity Context, and CLEAR_TOP with SINGLE_TOP brings an existing instance of the
     * launched activity forward instead of stacking a new one.
     */
    private void launchApp(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    /**
     * 自定义 Dialog
     *
     */
    class DiskAnalyzerDialog extends Dialog {

        private Context mContext;
        /**
         * Link opened by the download button; it is set once in the constructor.
         */
        private String mDownloadUrl = "";

        public DiskAnalyzerDialog(Context context, String downloadUrl) {
            super(context, R.style.common_alert_dialog);
            mContext = context;
            mDownloadUrl = downloadUrl;

            setView();
        }

        /**
         * Outside taps are ignored so a stray touch can't close the offer, while the back key
         * still cancels the dialog.
         */
        private void setView() {

            buildContentView();

            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

        private void buildContentView() {
            // Inflating with no parent leaves the root's own layout params unused, so WRAP_CONTENT
            // params are passed explicitly to setContentView to size the dialog to its content.
            LayoutInflater inflater = ThemedLayoutInflater.wrap(mContext);
            View fullScreenDialogView = inflater.inflate(R.layout.guide_open_disk_analyzer_dialog, null);

            ViewGroup.LayoutParams dialogLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            super.setContentView(fullScreenDialogView, dialogLayout);

            ImageView dibBtn = (ImageView)fullScreenDialogView.findViewById(R.id.disk_analyzer_dialog_img_close);
            Button dibDownlaodBtn = (Button)fullScreenDialogView.findViewById(R.id.download_disk_analyzer_btn);

            dibBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            dibDownlaodBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses after handing the link off; each openDiskAnalyzer call builds a
                    // fresh dialog, so this instance is not reused.
                    CardLauncher.openLink(mContext, mDownloadUrl);
                    dismiss();
                }
            });
        }
    }
}
