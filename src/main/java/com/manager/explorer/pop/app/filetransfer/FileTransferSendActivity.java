/*
 * Shows the files to send and polls for receivers while the page is in the foreground. scan
 * rebuilds peers from zeroconf discovery plus MediaRequestHandler's peers and reschedules itself
 * every two seconds on the main handler. Tapping a peer calls sendTo, which starts a send only
 * when none is running; the sending flag blocks new sends and is cleared by the listener when an
 * outgoing transfer finishes. A static weak reference to the page in the foreground lets
 * refreshPeers run a scan at once. onPause clears that reference and stops polling, and onDestroy
 * removes the listener.
 */
package com.manager.explorer.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppPreferences;
import com.manager.explorer.pop.DeviceInfo;
import com.manager.explorer.pop.zeroconf.ZeroconfService;

import controlfile.BaseActivity;
import controlfile.FileShareServer;
import controlfile.MediaRequestHandler;
import controlfile.RateHelper;
import controlfile.TransferManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sending side of a transfer: the files chosen to send, and the receiving phones found on
 * the network; tapping one sends them there.
 */
public class FileTransferSendActivity extends BaseActivity {
    private static final String EXTRA_PATHS = "send_paths";

    /**
     * Makes the sending side ready (remembered, so the transfer page does it once) and, when
     * showPage is set, opens it with the files to send.
     */
    public static void startSendService(Activity activity, boolean showPage, List<String> paths) {
        // The preference is set even when showPage is false and no page opens.
        AppPreferences.getInstance().setSendServiceStarted(true);
        if (showPage) {
            Intent intent = new Intent(activity, FileTransferSendActivity.class);
            // The paths are copied into a new ArrayList as the extra requires, and a null list
            // becomes an empty one.
            intent.putStringArrayListExtra(EXTRA_PATHS, paths == null ? new ArrayList<String>() : new ArrayList<String>(paths));
            activity.startActivity(intent);
        }
    }

    /**
     * This holds the page only while it is resumed; the weak reference keeps this static field
     * from holding a destroyed page.
     */
    private static WeakReference<FileTransferSendActivity> current;
    /**
     * This handler is created on the thread that builds the activity, so scan runs where it may
     * touch views.
     */
    private final Handler handler = new Handler();
    private final List<ZeroconfService.Service> peers = new ArrayList<ZeroconfService.Service>();
    private ArrayAdapter<ZeroconfService.Service> peerAdapter;
    private TextView status;
    private ArrayList<String> paths;
    private boolean sending;
    private TransferManager.TransferListener listener;

    /**
     * Looks for receiving phones again every two seconds while the page shows.
     */
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            // The list is rebuilt from scratch on each pass, so phones that are no longer found
            // drop off; each MediaRequestHandler entry becomes a Service on FileShareServer.port.
            peers.clear();
            peers.addAll(ZeroconfService.discover(ZeroconfService.SERVICE_TYPE));
            for (Map.Entry<String, String> peer : MediaRequestHandler.getPeers().entrySet()) {
                peers.add(new ZeroconfService.Service(ZeroconfService.SERVICE_TYPE, peer.getValue(),
                        peer.getKey(), FileShareServer.port));
            }
            peerAdapter.notifyDataSetChanged();
            // While a send runs, the status keeps the sending text instead of the peer count.
            if (!sending) {
                status.setText(peers.isEmpty() ? getString(R.string.transfer_peer_none)
                        : getString(R.string.transfer_waiting_peer, paths.size()));
            }
            // scan reschedules itself; the chain stops only when onPause removes it.
            handler.postDelayed(this, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_send);
        setTitle(getString(R.string.file_transfer_send_title));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        // A missing extra becomes an empty list, so size() and sendTo never see null.
        paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        status = (TextView) findViewById(R.id.transfer_status_text);
        status.setText(getString(R.string.file_transfer_send_waiting, paths.size()));
        peerAdapter = new ArrayAdapter<ZeroconfService.Service>(this, R.layout.item_transfer_peer, peers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused instead of inflating a new one.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_transfer_peer, parent, false);
                ZeroconfService.Service peer = getItem(position);
                ((TextView) view.findViewById(R.id.transfer_peer_name)).setText(peer.name);
                ((TextView) view.findViewById(R.id.transfer_peer_address)).setText(peer.host);
                return view;
            }
        };
        ListView list = (ListView) findViewById(R.id.transfer_peer_list);
        list.setAdapter(peerAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendTo(peers.get(position));
            }
        });
        listener = new TransferManager.TransferListener() {
            @Override
            public void onFileDone(File file, boolean incoming) {
            }

            @Override
            public void onTransferFinished(boolean incoming, final boolean success, final int files) {
                // Only the end of an outgoing transfer releases sending.
                if (incoming) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sending = false;
                        status.setText(success ? getString(R.string.transfer_done, files)
                                : getString(R.string.transfer_failed));
                    }
                });
            }
        };
        TransferManager.getInstance().addListener(listener);
    }

    private void sendTo(ZeroconfService.Service peer) {
        // A tap is ignored while a send runs or when there is nothing to send.
        if (sending || paths.isEmpty()) {
            return;
        }
        // The flag is set before send is called, so a second tap cannot start another send; only
        // the listener clears it.
        sending = true;
        RateHelper.onSender();
        status.setText(getString(R.string.transfer_sending, peer.name));
        TransferManager.getInstance().send(peer.host, peer.port, DeviceInfo.getModel(), peer.name, paths);
    }

    /**
     * Lists the receiving phones again on the send page, if one is open: a phone said hello.
     */
    public static void refreshPeers() {
        // page is null when no send page is in the foreground, and the call then does nothing.
        FileTransferSendActivity page = current == null ? null : current.get();
        if (page != null) {
            // Any pending scan is removed first, so an immediate scan leaves one polling chain,
            // not two.
            page.handler.removeCallbacks(page.scan);
            page.handler.post(page.scan);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page registers itself for refreshPeers and starts polling at once instead of waiting
        // two seconds.
        current = new WeakReference<FileTransferSendActivity>(this);
        handler.post(scan);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reference is cleared only if it still points to this page, since another send page
        // may have resumed in the meantime.
        if (current != null && current.get() == this) {
            current = null;
        }
        handler.removeCallbacks(scan);
    }

    @Override
    protected void onDestroy() {
        TransferManager.getInstance().removeListener(listener);
        super.onDestroy();
    }
}
