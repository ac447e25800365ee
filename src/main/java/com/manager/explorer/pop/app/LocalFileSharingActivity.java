package com.manager.explorer.pop.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.manager.explorer.pop.app.filetransfer.FileTransferSendActivity;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileSharingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends files another app shared (SEND or SEND_MULTIPLE, or a "files_selected" path list) to a
 * phone on the LAN: it turns LAN sharing on (FileSharingHelper) and hands the files to the
 * transfer send page, which lists the phones found and sends to the one picked.
 */
public class LocalFileSharingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage access BaseActivity asks for it and recreates this activity.
        if (!hasPermission()) {
            return;
        }
        Intent intent = getIntent();
        ArrayList<String> paths = intent.getStringArrayListExtra("files_selected");
        if (paths == null) {
            paths = new ArrayList<String>();
            List<Uri> uris = null;
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                uris = uri == null ? null : Collections.singletonList(uri);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            if (uris != null) {
                for (FileItem item : SaveToESActivity.resolveUris(this, uris)) {
                    paths.add(item.getPath());
                }
            }
        }
        if (paths.isEmpty()) {
            ToastHelper.show(this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
            finish();
            return;
        }
        String name = PathUtils.getFileName(paths.get(0));
        FileSharingHelper.startSharing(this, paths.size() > 1 ? name + " ..." : name);
        FileTransferSendActivity.startSendService(this, true, paths);
        finish();
    }

    /**
     * A phone on the LAN said its name: the send page lists the phones again.
     */
    public static void refreshDeviceList() {
        FileTransferSendActivity.refreshPeers();
    }
}
