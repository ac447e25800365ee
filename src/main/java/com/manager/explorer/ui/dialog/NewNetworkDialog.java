/*
 * Shows a non-cancelable list of four protocol names and opens a ServerConnector for the tapped
 * one, passing the protocol string and true. The dialog is built once in the constructor and
 * reused by showDialog.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.velvatra.exfile.explorer.exmanager.R;

public class NewNetworkDialog {
    private BaseDialog dialog;
	private Context context;

	public NewNetworkDialog(Context context) {
		this.context = context;
		buildDialog();
	}

	private void buildDialog() {
		// The array positions are the indices the click handler maps back to protocol names, so
		// the two must change together.
		String[] nets = new String[]{"ftp", "sftp", "ftps", "webdav"};
		dialog = new BaseDialog.Builder(context)
		.setItems(nets, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					new ServerConnector(context, "ftp", true).show();
				} else if (which == 1) {
					new ServerConnector(context, "sftp", true).show();
				} else if (which == 2) {
					new ServerConnector(context, "ftps", true).show();
				} else if (which == 3) {
					new ServerConnector(context, "webdav", true).show();
				}
			}
		})
		.setTitle(R.string.action_new)
		.setCancelable(false)
		.create();
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}
	
	public void showDialog() {
		if (dialog!=null) {
			dialog.show();
		}
	}
}
