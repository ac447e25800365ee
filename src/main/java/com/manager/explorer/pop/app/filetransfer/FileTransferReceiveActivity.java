package com.manager.explorer.pop.app.filetransfer;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.BaseActivity;
import controlfile.FileShareServer;

/**
 * The receiving side of a transfer: shows that this phone waits for files, and the name other
 * phones see it under; FileShareServer takes the files while it is open.
 */
public class FileTransferReceiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_status);
        setTitle(getString(R.string.file_transfer_receive_title));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        TextView status = (TextView) findViewById(R.id.transfer_status_text);
        status.setText(getString(R.string.file_transfer_receive_waiting, Build.MODEL));
        // Offers that come while this page is on top are taken without asking.
        FileShareServer.start2(Build.MODEL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileShareServer.stop();
    }
}
