/*
 * Shows one direction of a transfer. start packs the direction and the peer into the intent, and
 * onCreate reads them, sets the status line and registers a TransferManager listener. That
 * listener ignores events for the other direction, adds each finished file to the list and
 * replaces the status when the transfer ends; both updates go through runOnUiThread. The listener
 * is removed in onDestroy.
 */
package com.manager.explorer.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;

import controlfile.BaseActivity;
import controlfile.FileTransferAdapter;
import controlfile.TransferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A transfer under way: whom with, and each file as it is sent or received.
 */
public class FileTransferProcessActivity extends BaseActivity {
    private static final String EXTRA_RECEIVING = "receiving";
    private static final String EXTRA_NAME = "peer_name";
    private static final String EXTRA_ADDRESS = "peer_address";

    private TextView statusView;
    private FileTransferAdapter adapter;
    private boolean receiving;
    private TransferManager.TransferListener listener;

    public static void start(Activity activity, boolean receiving, String name, String address) {
        Intent intent = new Intent(activity, FileTransferProcessActivity.class);
        intent.putExtra(EXTRA_RECEIVING, receiving);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_ADDRESS, address);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_process);
        // A missing extra counts as receiving.
        receiving = getIntent().getBooleanExtra(EXTRA_RECEIVING, true);
        setTitle(getString(receiving ? R.string.file_transfer_receive_title : R.string.file_transfer_send_title));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        String name = getIntent().getStringExtra(EXTRA_NAME);
        // With no name the address is shown instead; if both are missing the status is formatted
        // with null.
        if (name == null) {
            name = getIntent().getStringExtra(EXTRA_ADDRESS);
        }
        statusView = (TextView) findViewById(R.id.transfer_status_text);
        statusView.setText(getString(receiving ? R.string.transfer_receiving : R.string.transfer_sending, name));
        RecyclerView list = (RecyclerView) findViewById(R.id.transfer_process_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileTransferAdapter(this, true);
        list.setAdapter(adapter);
        listener = new TransferManager.TransferListener() {
            @Override
            public void onFileDone(final File file, boolean incoming) {
                // TransferManager reports both directions to every listener, so events whose
                // direction does not match this page are dropped.
                if (incoming != receiving) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each finished file is wrapped in a one-item list, added to the adapter,
                        // and the list is redrawn.
                        List<FileItem> items = new ArrayList<FileItem>();
                        items.add(new LocalFile(file));
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onTransferFinished(boolean incoming, final boolean success, final int files) {
                if (incoming != receiving) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, files is the number shown in the done message.
                        statusView.setText(success ? getString(R.string.transfer_done, files)
                                : getString(R.string.transfer_failed));
                    }
                });
            }
        };
        TransferManager.getInstance().addListener(listener);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before destruction, so no later callback writes to this page's
        // views.
        TransferManager.getInstance().removeListener(listener);
        super.onDestroy();
    }
}
