package com.manager.explorer.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.dlna.DlnaManager;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.fs.FileItem;

import controlfile.CastInfo;
import controlfile.DensityUtil;
import controlfile.DeviceListAdapter;
import controlfile.DlnaDevice;
import controlfile.DlnaDeviceScanner;

/**
 * Finds DLNA devices on the network and lists them. Tapping a device casts the chosen file to it.
 * Scanning starts as soon as the dialog is built and stops on dismiss. Scanner callbacks drive the
 * progress bar and the "no device" text, and they add devices to the adapter under a lock on the
 * adapter.
 */
public class ChooseDevicesDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView emptyText;
    private DeviceListAdapter adapter;

    private DlnaDeviceScanner discoverer;
    private DlnaDeviceScanner.DlnaScanListener listener;

    /**
     * The file to cast, despite the field name; the devices themselves come from the adapter.
     */
    private FileItem device;
    /**
     * Extra cast data passed unchanged to DlnaManager.castFile.
     */
    private CastInfo castInfo;

    public ChooseDevicesDialog(Context context, FileItem fileItem, CastInfo castInfo) {
        super(context);
        this.device = fileItem;
        this.castInfo = castInfo;
        initDialog(context);
    }

    private void initDialog(Context context) {
        // Views and the adapter must exist before discovery starts, because scan callbacks use
        // them.
        initViews(context);

        // Outside touches do not close the dialog, but the back key still cancels it, which fires
        // the dismiss listener.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stopping the scan on dismiss keeps callbacks from updating views of a dialog
                // that is gone.
                if (null != discoverer) {
                    discoverer.stopScan();
                }
            }
        });
        startDiscovery();
    }

    private void initViews(Context context) {
        View contentView = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_choose_devices, null);

        setTitle(null);
        setContentView(contentView);

        // These lookups go through the dialog, so they work only after setContentView.
        ImageView s = ((ImageView) findViewById(R.id.dialog_choose_device_more));
        s.setImageDrawable(DensityUtil.tint(mContext.getResources().getDrawable(R.drawable.toolbar_property), mContext.getResources().getColor(R.color.c_2274e6)));
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate recommendation dialog on top of this one; this one stays open.
                HomeDeviceRecommendDialog dialog = new HomeDeviceRecommendDialog(mContext);
                dialog.show();
            }
        });
        ((ImageView) findViewById(R.id.dialog_choose_device_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_device);
        emptyText = (TextView) findViewById(R.id.no_device);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_choose_devices);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        adapter = new DeviceListAdapter(mContext, 0);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final DlnaDevice castInfo = adapter.getDevice(position);
                // A cast is sent only when both the file and the tapped device are non-null. The
                // dialog is not dismissed afterwards.
                if (device != null && castInfo != null)
                    DlnaManager.getInstance().castFile(castInfo, device, ChooseDevicesDialog.this.castInfo);
            }
        });
    }

    private void startDiscovery() {
        listener = new DlnaDeviceScanner.DlnaScanListener() {
            @Override
            public void onDeviceAdded(final DlnaDevice castInfo) {
                addDevice(castInfo);
                hideEmptyView();
            }

            @Override
            public void onScanStarted() {
                showProgress();
                hideEmptyView();
            }

            @Override
            public void onScanFinished() {
                hideProgress();
                if (null != adapter) {
                    // Locks the adapter like addDevice does, so the empty check sees a count
                    // consistent with any device being added.
                    synchronized (adapter) {
                        // With no devices found the empty text shows; for example, one added
                        // device keeps it hidden.
                        if (adapter.getItemCount() == 0) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                        }
                    }
                }

            }
        };

        // The scanner is kept in a field so the dismiss listener can stop it.
        discoverer = new DlnaDeviceScanner(listener);
        discoverer.start();
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void addDevice(DlnaDevice castInfo) {
        if (null != adapter) {
            synchronized (adapter) {
                adapter.addDevice(castInfo);
            }
        }
    }
}
