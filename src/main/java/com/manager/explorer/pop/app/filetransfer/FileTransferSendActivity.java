package com.manager.explorer.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppPreferences;

import controlfile.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sending side of a transfer: the files chosen to send, while a receiving phone is looked
 * for.
 */
public class FileTransferSendActivity extends BaseActivity {
    private static final String EXTRA_PATHS = "send_paths";

    /**
     * Makes the sending side ready (remembered, so the transfer page does it once) and, when
     * showPage is set, opens it with the files to send.
     */
    public static void startSendService(Activity activity, boolean showPage, List<String> paths) {
        AppPreferences.getInstance().setSendServiceStarted(true);
        if (showPage) {
            Intent intent = new Intent(activity, FileTransferSendActivity.class);
            intent.putStringArrayListExtra(EXTRA_PATHS, paths == null ? new ArrayList<String>() : new ArrayList<String>(paths));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_status);
        setTitle(getString(R.string.file_transfer_send_title));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        TextView status = (TextView) findViewById(R.id.transfer_status_text);
        status.setText(getString(R.string.file_transfer_send_waiting, paths == null ? 0 : paths.size()));
    }
}
