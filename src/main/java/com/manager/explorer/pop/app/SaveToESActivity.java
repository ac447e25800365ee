/*
 * Lets the user pick a folder in the inherited file chooser and copies incoming files into it.
 * Sources come from a files_selected path list, or from the stream extra of SEND or SEND_MULTIPLE
 * share intents, which resolveUris turns into file items. The copy runs as a CopyTask with a
 * progress holder, and dismissing the holder finishes the activity. Unsupported actions and
 * missing streams finish at once. When nothing resolves, the activity shows a toast and then
 * finishes.
 */
package com.manager.explorer.pop.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.CopyTaskListener;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.DownloadNotificationHolder;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.UriFileResolver;

import controlfile.CopyTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveToESActivity extends FileChooserActivity
{
	
    
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With a null chooser there is nothing to wire, and the usage event is not logged.
        if (this.fileChooser == null) {
            return;
        }
        StatisticsManager.getInstance().logEvent("act3", "save_to_es");
        this.fileChooser.setConfirmButton(getString(R.string.action_select), new DialogInterface.OnClickListener() {
            
                @Override
			public void onClick(DialogInterface dialog, int i) {
				// The chooser's current directory becomes the copy target.
				SaveToESActivity.this.copyToDestination(SaveToESActivity.this.fileChooser.getCurrentDirectory().getPath());
				// A do-nothing dismiss listener is set before dismissing, so any listener set
				// earlier does not run on this dismissal.
				SaveToESActivity.this.fileChooser.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					
					}
				});
				SaveToESActivity.this.fileChooser.dismiss();
			}
        });
        this.fileChooser.setCancelButton(getString(R.string.confirm_cancel), null);
    }

    private void copyToDestination(String str) {
        List<FileItem> list;
        Intent intent = getIntent();
        // An explicit path list takes precedence over any share intent data.
        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("files_selected");
        List<FileItem> arrayList = new ArrayList();
        FileSystem instance = FileSystem.getInstance(this);
        if (stringArrayListExtra != null) {
            int size = stringArrayListExtra.size();
            for (int i = 0; i < size; i++) {
                // Every path is added as getFileItem returns it, with no filtering here.
                arrayList.add(instance.getFileItem(stringArrayListExtra.get(i)));
            }
            list = arrayList;
        } else {
            String action = intent.getAction();
            if ("android.intent.action.SEND".equals(action)) {
                Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                // A SEND intent without a stream leaves nothing to copy.
                if (uri == null) {
                    finish();
                    return;
                }
                arrayList = resolveUris(this, Collections.singletonList(uri));
                list = arrayList;
            } else if (!"android.intent.action.SEND_MULTIPLE".equals(action)) {
                finish();
                return;
            } else {
                ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (parcelableArrayListExtra == null || parcelableArrayListExtra.size() == 0) {
                    finish();
                    return;
                }
                arrayList = resolveUris(this, parcelableArrayListExtra);
                list = arrayList;
            }
        }
        // The list can be empty here. Examples: files_selected is empty, or both of two shared
        // URIs point inside the app's data directory and are dropped. Either way the toast is
        // shown.
        if (list.size() > 0) {
            CopyTask copyTask = new CopyTask(instance, list, instance.getFileItem(str));
            copyTask.setDescription(getString(R.string.copy_task_description, new Object[]{PathUtils.getFileName(str)}));
            copyTask.addListener(new CopyTaskListener(this));
            copyTask.setNotificationEnabled(true);
            DownloadNotificationHolder downloadNotificationHolder = new DownloadNotificationHolder(this, getString(R.string.progress_copying), copyTask);
            // The activity stays open while the progress holder shows and finishes only when it is
            // dismissed.
            downloadNotificationHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss( DialogInterface dialog) {
                    SaveToESActivity.this.finish();
                }
            });
            downloadNotificationHolder.show();
            copyTask.start();
            return;
        }
        ToastHelper.show(this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Maps each URI to a file item and drops the ones that cannot be used. Content URIs go through
     * UriFileResolver. Other URIs are taken by path, unless the path lies inside the app's own
     * data directory. The result keeps input order and may be shorter than the input, or empty.
     */
    static List<FileItem> resolveUris(Context context, List<Uri> list) {
        FileItem resolve;
        List<FileItem> arrayList = new ArrayList(list.size());
        FileSystem instance = FileSystem.getInstance(context);
        ContentResolver contentResolver = context.getContentResolver();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Uri uri = list.get(i);
            if ("content".equals(uri.getScheme())) {
                resolve = UriFileResolver.resolve(contentResolver, uri);
            } else {
                String path = uri.getPath();
                resolve = isInsideAppDataDir(context, path) ? null : instance.getFileItem(path);
            }
            if (resolve != null) {
                arrayList.add(resolve);
            }
        }
        return arrayList;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. With
     * dataDir /data/user/0/app, the path /data/user/0/app/../app/files becomes
     * /data/user/0/app/files and matches.
     */
    private static boolean isInsideAppDataDir(Context context, String path) {
        if (path == null) {
            // A null path counts as outside, so the caller still passes it to getFileItem.
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix stops a sibling such as /data/app2 from matching dataDir
            // /data/app.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be canonicalized, the path is treated as inside and its URI is
            // dropped.
            return true;
        }
    }
}
