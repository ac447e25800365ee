package com.manager.explorer.pop.app.filetransfer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.view.FileTransferPage;

import controlfile.BaseActivity;

/**
 * Where the files to send are picked, one tab a kind of file. Sending left the Wi-Fi network the
 * phone was on; leaving this screen joins it again.
 */
public class TransferFileSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_select_file);
        setTitle(getString(R.string.file_transfer_select_title));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        findViewById(R.id.confirm_btn).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileTransferPage.restoreWifiConfig();
    }
}
