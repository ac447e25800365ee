/*
 * Shows a non-cancelable list of network connection types and opens the matching connection dialog
 * for the tapped entry. The list order fixes the indices the click handler checks, and the adb
 * entry is appended only when AdbSupport reports it available.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.Analytics;

import java.util.ArrayList;

public class NetworkTypeDialog {
    private BaseDialog dialog;
	private Context context;

	public NetworkTypeDialog(Context context) {
		this.context = context;
		buildDialog();
	}

	private void buildDialog() {
		// Order matters: positions 0 to 3 are protocol names, 4 is the localized LAN label, and 5,
		// when present, is the adb label.
		ArrayList<String> nets_list = new ArrayList<String>();
		nets_list.add("ftp");
		nets_list.add("sftp");
        nets_list.add("ftps");
        nets_list.add("webdav");
		nets_list.add(context.getString(R.string.location_lan));
        if (com.manager.fs.impl.adb.AdbSupport.isAvailable()) {
            nets_list.add(context.getString(R.string.location_adb));
        }
        String[] nets = nets_list.toArray(new String[0]);
		dialog = new BaseDialog.Builder(context)
		.setItems(nets, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list closes before the next dialog opens; index 5 can only be tapped when
				// the adb entry was added.
				dialog.dismiss();
				if (which == 0) {
					new ServerConnector(context, "ftp", true).show();
				} else if (which == 1) {
					new ServerConnector(context, "sftp", true).show();
				} else if (which == 2) {
					new ServerConnector(context, "ftps", true).show();
                } else if (which == 3) {
                    new ServerConnector(context, "webdav", true).show();
                } else if (which == 4) {
					Analytics.getInstance().logEvent("wlan", "create", false);
                    new SmbServerDialog(context).show();
				} else if (which == 5) {
					new AdbConnector(context).show();
				}
			}

		})
		.setTitle(R.string.action_new)
		.setCancelable(false)
		.create();
	}

	public void showDialog() {
		if (dialog!=null) {
			dialog.show();
		}
	}
}
