/*
 * Builds a two-button dialog that recommends the paid edition. The positive button opens the app
 * market for a fixed package name through AppInstallChecker and then closes the dialog. The
 * negative button only closes it. The dialog is created once in the constructor, and show just
 * displays it.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.AppInstallChecker;

/**
 * A dialog recommending the upgrade to the Pro app
 */
public class ProUpgradeDialog {
    private BaseDialog dialog;
    private Context context;

    public ProUpgradeDialog(Context context) {
        this.context = context;
        buildDialog();
    }

    private void buildDialog() {
		dialog = new BaseDialog.Builder(context)
           	 	.setTitle(R.string.pcs_upgrade)
	        	.setMessage(R.string.dialog_recommend_pro_message)
	        	.setPositiveButton(R.string.dialog_recommend_pro_confirm, new OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	String pname = "pname";
	                	// The market is opened before dismissing, so the dialog is already closed
	                	// when the user comes back to the app.
	                	AppInstallChecker.openMarket(context, "com.manager.explorer.pop.pro", pname);
	                	dialog.dismiss();
	                }
	            })
	
	            .setNegativeButton(R.string.confirm_cancel, new OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            }).create();
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }
}
