/*
 * Lists DLNA devices found on the local network in a RecyclerView, below a header with the Wi-Fi
 * name, the local device name and a scan button. DlnaDeviceScanner reports events to a listener
 * that adds and removes rows and switches the progress bar and the empty view. DeviceListAdapter
 * holds the devices, and ExtraHeaderAdapter wraps it to place the header and empty view. Access to
 * the device list is locked on the adapter in every place shown. A "playing on" banner with a file
 * picker button appears while the current DlnaManager device reports that it is playing.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.dlna.DlnaManager;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.manager.explorer.ui.dlna.dialog.HomeDeviceDetailDialog;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.ui.view.ExtraHeaderAdapter;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileItem;

import controlfile.DeviceListAdapter;
import controlfile.DlnaDevice;
import controlfile.DlnaDeviceScanner;
import controlfile.PageHost;

import java.text.MessageFormat;

public class DlnaDevicePage extends ExplorerPage {
    private RecyclerView gridView;
    private DeviceListAdapter adapter;
    private ExtraHeaderAdapter gridAdapter;
    private DlnaDeviceScanner scanner;
    private View headerView;
    private TextView wifiNameView;
    private TextView localDeviceNameView;
    private Button selectDeviceButton;
    private TextView playingOnView;
    private RelativeLayout selectFileLayout;
    private View progressBar;
    private DlnaDeviceScanner.DlnaScanListener scanListener;

    public DlnaDevicePage(Activity activity, PageHost pageHost, ExplorerOptions options) {
        super(activity, pageHost, options);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.device_gridview_wrapper_layout;
    }

    @Override
    protected void initViews() {
        gridView = (RecyclerView) findViewById(R.id.device_grid_view);
        initProgressBar();
        initHeader();
        initSelectButton();
        hideSelectFile();
        initEmptyView();
        initGridAdapter();
        initScanner();
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.device_progressBar);
    }

    private void initHeader() {
        // The header is inflated on its own because it is placed inside the list by
        // ExtraHeaderAdapter, not by the page layout.
        headerView = View.inflate(context, R.layout.device_gridview_wrapper_top_view, null);
        wifiNameView = (TextView) headerView.findViewById(R.id.device_wifi_name);
        localDeviceNameView = (TextView) headerView.findViewById(R.id.local_device_name);
        updateWifiName();
        localDeviceNameView.setText(context.getString(R.string.home_local_device_name) + DlnaManager.getInstance().getLocalDeviceName());
        headerView.findViewById(R.id.scan_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    showProgress();
                    hideEmptyView();
                    hideSelectFile();
                    // The list is cleared and the rescan started under the same lock as the scan
                    // callbacks, so a device reported during the clear is neither lost nor counted
                    // twice.
                    synchronized (adapter) {
                        adapter.getDevices().clear();
                        gridAdapter.notifyDataSetChanged();
                        if (scanner != null)
                            scanner.rescan(true);
                    }
                }
                StatisticsManager.getInstance().logEvent("cast_page_scan");
            }
        });
    }

    private void initSelectButton() {
        selectDeviceButton = (Button) findViewById(R.id.select_device_action);
        selectDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlnaDevice currentD = DlnaManager.getInstance().getCurrentDevice();
                if (currentD != null) {
                    DlnaDeviceFileSelectActivity.start(context, currentD);
                }
            }
        });
        playingOnView = (TextView) findViewById(R.id.device_playing_on);
        selectFileLayout = (RelativeLayout) findViewById(R.id.device_select_file);
    }

    protected void initEmptyView() {
        emptyView = View.inflate(context, R.layout.mtd_content_empty_view_layout, null);
        emptyImageView = (ImageView) emptyView.findViewById(R.id.content_empty_iv);
        emptyImageView.setImageResource(R.drawable.none_device);
        emptyTextView = (TextView) emptyView.findViewById(R.id.content_empty_tv);
        emptyTextView.setText(R.string.cast_no_device);
    }

    protected void initGridAdapter() {
        layoutManager = createLayoutManager();
        gridView.setLayoutManager(layoutManager);
        adapter = new DeviceListAdapter(context, 1);
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Drops a second tap that comes too soon after the first, so one device does not
                // open two dialogs.
                if (StringUtils.isFastDoubleClick())
                    return;
                if (adapter == null)
                    return;
                DlnaDevice device = adapter.getDevice(position);
                if (device == null)
                    return;
                showDialog(device);
            }
        });
        // The wrapper adds the header and the empty view around the device adapter; position
        // changes are reported through it.
        gridAdapter = new ExtraHeaderAdapter(adapter);
        gridAdapter.addHeaderView(headerView);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();

    }

    private void initScanner() {
        scanListener = new DlnaDeviceScanner.DlnaScanListener() {
            @Override

            public void onDeviceAdded(DlnaDevice device) {
                // Calls the page's method of the same name, which updates the list, the Wi-Fi name
                // and the banner.
                DlnaDevicePage.this.onDeviceAdded(device);
                hideEmptyView();
            }

            @Override
            public void onDeviceRemoved(DlnaDevice device) {
                // Here super is the listener's base class, not the page, and DlnaDevicePage.this
                // names the page method.
                super.onDeviceRemoved(device);
                DlnaDevicePage.this.onDeviceRemoved(device);
            }

            @Override
            public void onScanStarted() {
                showProgress();
                hideSelectFile();
                hideEmptyView();
            }

            @Override
            public void onScanFinished() {
                hideProgress();
                if (adapter != null) {
                    synchronized (adapter) {
                        // The count comes from the device adapter, not the wrapper, so the header
                        // row is not counted and an empty scan shows the empty view.
                        if (adapter.getItemCount() == 0)
                            showEmptyView();
                        else
                            hideEmptyView();
                    }
                }
            }
        };
        scanner = new DlnaDeviceScanner(scanListener);
        scanner.start();
    }

    private void showDialog(DlnaDevice device) {
        if (device != null) {
            HomeDeviceDetailDialog detailDialog = new HomeDeviceDetailDialog(context, device);
            detailDialog.show();
        }
    }

    private void onDeviceAdded(DlnaDevice device) {
        if (adapter != null) {
            synchronized (adapter) {
                // The index is read before adding, so the code can tell an update from an insert.
                // For example, a device already at 2 that addDevice returns at 2 is redrawn; a new
                // device with oldPos -1 that returns 3 is inserted; a result of -1 changes
                // nothing.
                int oldPos = adapter.indexOfDevice(device);
                int pos = adapter.addDevice(device, false);
                if (pos != -1) {
                    if (oldPos == pos) {
                        gridAdapter.notifyContentChanged(pos);
                    } else {
                        gridAdapter.notifyContentInserted(pos);
                    }
                }
            }
        }
        updateWifiName();
        updatePlayingState(device);

    }

    /**
     * Acts only when the device is the current one: a playing device shows the banner and any
     * other state hides it. It also runs after a removal, so the banner reflects the last known
     * state.
     */
    private void updatePlayingState(DlnaDevice device) {
        DlnaDevice currentD = DlnaManager.getInstance().getCurrentDevice();
        if (currentD == null || device == null) {
            return;
        }
        if (device.equals(currentD)) {
            if (device.isPlaying()) {
                showPlaying(device);
            } else {
                hideSelectFile();
            }
        }
    }

    private void showPlaying(DlnaDevice device) {
        showSelectFile();
        if (playingOnView != null) {
            playingOnView.setText(MessageFormat.format(context.getString(R.string.cast_device_playng), device.getName()));
        }
    }

    private void onDeviceRemoved(DlnaDevice device) {
        if (adapter != null) {
            synchronized (adapter) {
                int pos = adapter.removeDevice(device, false);
                if (pos != -1) {
                    gridAdapter.notifyContentRemoved(pos);
                }
            }
        }
        updatePlayingState(device);
    }

    @Override
    protected void onItemSelected(FileItem currentPath, TypedMap extras) {
        StatisticsManager.getInstance().logEvent("cast_page_show");
    }

    protected void onLoadComplete() {
    }

    public void onPositionChanged(int position) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    protected void showEmptyView() {
        // The empty view goes into the RecyclerView through the wrapper, next to the header, and
        // is not a separate view in the page layout.
        gridAdapter.addEmptyView(emptyView, true);
    }

    @Override
    protected void hideEmptyView() {
        gridAdapter.removeEmptyView(emptyView);
    }

    private void showSelectFile() {
        if (selectFileLayout != null) {
            selectFileLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSelectFile() {
        if (selectFileLayout != null) {
            selectFileLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPagePath() {
        return "dlna_device://";
    }

    /**
     * Brings the banner and the Wi-Fi name back in line with the current state, in addition to the
     * base refresh.
     */
    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
        updatePlayingState(DlnaManager.getInstance().getCurrentDevice());
        updateWifiName();
    }

    private void updateWifiName() {
        if (wifiNameView != null) {
            String wifiName = DeviceUtil.getWifiName();
            wifiNameView.setText(context.getString(R.string.home_device_detail_wifi_dialog) + wifiName);
        }
    }
}
