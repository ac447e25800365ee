/*
 * Shows a horizontal list of the devices a DlnaDeviceScanner finds, and switches between the list
 * and an intro card. initViews binds the views, then builds the list, the card and the scanner.
 * The first onShown call starts the scan. The scan listener then adds and removes devices through
 * the adapter, and each change goes through updateEmptyState, which picks which result views and
 * arrow are visible. When no devices are found, the intro card can show, limited by a show count
 * kept in app settings.
 */
package com.manager.explorer.ui.dlna;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dlna.dialog.CastScreenPhoneDialog;
import com.manager.explorer.ui.dlna.dialog.CastScreenTvDialog;
import com.manager.explorer.ui.dlna.dialog.HomeDeviceDetailDialog;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.util.StringUtils;

import controlfile.BaseFragment;
import controlfile.DeviceListAdapter;
import controlfile.DlnaDevice;
import controlfile.DlnaDeviceScanner;
import controlfile.AppConfig;

public class DlnaDevicesFragment extends BaseFragment {

    private DlnaDeviceRecyclerView deviceList;
    private ProgressBar loadingProgress;
    private RelativeLayout findDeviceLayout;
    private ImageView closeButton;
    private ImageView moreDevicesArrow;
    private DeviceListAdapter adapter;
    private DlnaDeviceScanner scanner;
    private DlnaDeviceScanner.DlnaScanListener scanListener;
    /**
     * Cleared by the first onShown call so the scan starts once; if that call comes before
     * initViews, the scanner is still null and no scan ever starts.
     */
    private boolean scanPending = true;
    private View introCard;

    @Override
    protected void initViews(View view) {
        deviceList = (DlnaDeviceRecyclerView) view.findViewById(R.id.device_list_exlayout);
        loadingProgress = (ProgressBar) view.findViewById(R.id.main_load_device_progress);
        findDeviceLayout = (RelativeLayout) view.findViewById(R.id.find_device_rl);
        closeButton = (ImageView) view.findViewById(R.id.find_device_img_close);
        moreDevicesArrow = (ImageView) view.findViewById(R.id.more_devices_arrow);

        // Lets the horizontal list keep touch gestures from the explorer's parent container.
        if (activity instanceof FileExplorerActivity) {
            deviceList.setInterceptParentView(((FileExplorerActivity) activity).parentContainer);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFindDevice();
            }
        });

        // Tapping anywhere on the fragment's root view opens the device listing path in the
        // explorer.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof FileExplorerActivity) {
                    FileExplorerActivity activity = (FileExplorerActivity) DlnaDevicesFragment.this.activity;
                    activity.openPath("dlna_device://");
                }
            }
        });

        setupDeviceList();
        setupIntroCard(view);
        setupScanner();
    }

    private void setupDeviceList() {
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        deviceList.setLayoutManager(layoutManager);
        adapter = new DeviceListAdapter(activity, 1);
        deviceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Device taps are ignored on TV builds; elsewhere a detail dialog opens for the
                // tapped device, and positions without a device are skipped.
                if (StringUtils.isTvDevice()) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                DlnaDevice device = adapter.getDevice(position);
                if (device == null) {
                    return;
                }
                HomeDeviceDetailDialog dialog = new HomeDeviceDetailDialog(activity, device);
                dialog.show();
            }
        });
    }

    private void setupScanner() {
        scanListener = new DlnaDeviceScanner.DlnaScanListener() {
            @Override
            public void onDeviceAdded(DlnaDevice device) {
                addDevice(device);
            }

            @Override
            public void onDeviceRemoved(DlnaDevice device) {
                super.onDeviceRemoved(device);
                removeDevice(device);
            }

            @Override
            public void onScanStarted() {
                // A new scan hides every result view and shows only the spinner until devices
                // arrive or the scan ends.
                showLoading();
                hideFindDevice();
                hideMoreArrow();
                hideIntroCard();
            }

            @Override
            public void onScanFinished() {
                hideLoading();
                // A scan that ends with no devices falls through to the intro card path in
                // updateEmptyState.
                if (adapter != null) {
                    updateEmptyState(adapter.getItemCount());
                }
            }
        };
        // The scanner holds this listener, and its callbacks are the only calls in this fragment
        // that add devices to the adapter or remove them.
        scanner = new DlnaDeviceScanner(scanListener);
    }

    public void onShown(Object arg) {
        if (scanPending) {
            scanPending = false;
            if (scanner != null) {
                scanner.start();
            }
        }
    }

    protected DlnaDevicesFragment() {
        super(null, 0);
    }

    private void addDevice(DlnaDevice device) {
        if (adapter != null) {
            // Adds the device and reads the count under the adapter's lock, so the empty-state
            // decision matches the list just changed; removeDevice does the same.
            synchronized (adapter) {
                adapter.addDevice(device);
                updateEmptyState(adapter.getItemCount());
            }
        }
    }

    private void removeDevice(DlnaDevice device) {
        if (adapter != null) {
            synchronized (adapter) {
                adapter.removeDevice(device);
                updateEmptyState(adapter.getItemCount());
            }
        }
    }

    private void showMoreArrow() {
        if (moreDevicesArrow != null) {
            moreDevicesArrow.setVisibility(View.VISIBLE);
        }
    }

    private void hideMoreArrow() {
        if (moreDevicesArrow != null) {
            moreDevicesArrow.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private void showFindDevice() {
        // The view fields are null until initViews runs, so each show and hide helper checks its
        // view first.
        if (findDeviceLayout == null) {
            return;
        }
        if (findDeviceLayout.getVisibility() != View.VISIBLE) {
            findDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFindDevice() {
        if (findDeviceLayout != null) {
            findDeviceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the views for a device count: with 5 devices the find-device layout and the more-arrow
     * show; with 1 to 4 the arrow hides; with 0 the results hide and the intro card may show.
     */
    private void updateEmptyState(int deviceCount) {
        if (deviceCount > 0) {
            showFindDevice();
            hideIntroCard();
            if (deviceCount > 4) {
                showMoreArrow();
            } else {
                hideMoreArrow();
            }
        } else {
            hideMoreArrow();
            hideFindDevice();
            showIntroCard();
        }
    }

    private void setupIntroCard(View view) {
        introCard = view.findViewById(R.id.ll_charge);
        // Stays hidden until updateEmptyState reports zero devices.
        introCard.setVisibility(View.GONE);

        ImageView iconView = (ImageView) view.findViewById(R.id.imageView1);
        TextView titleView = (TextView) view.findViewById(R.id.textView1);
        TextView descView = (TextView) view.findViewById(R.id.textView2);
        TextView actionView = (TextView) view.findViewById(R.id.textView3);

        iconView.setImageResource(R.drawable.image_unlock_cast);
        titleView.setText(R.string.cast_screen_card_title);
        descView.setText(R.string.dlna_device_recommend_desc_dialog);
        actionView.setText(R.string.cast_screen_card_button);

        // On TV the card takes focus, uses a focus background and opens the phone dialog;
        // elsewhere it opens the TV dialog and logs a click event.
        if (StringUtils.isTvDevice()) {
            introCard.setFocusable(true);
            introCard.setClickable(true);
            introCard.setBackgroundResource(R.drawable.cast_screen_card_focus_selector);
            introCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CastScreenPhoneDialog dialog = new CastScreenPhoneDialog(activity);
                    dialog.show();
                }
            });
        } else {
            introCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CastScreenTvDialog dialog = new CastScreenTvDialog(activity);
                    dialog.show();
                    StatisticsManager.getInstance().logEvent("cast_intro_card_click");
                }
            });
        }
    }

    private void showIntroCard() {
        if (introCard == null) {
            return;
        }
        // Each time the card is made visible, the stored count goes up, so with a max of 3 it
        // appears at most three times; the show event is logged even when the cap keeps the card
        // hidden.
        int count = getIntroShowCount();
        // Show the card only up to the configured number of times
        if (count < AppConfig.getInstance().getIntroMaxCount()) {
            introCard.setVisibility(View.VISIBLE);
            incrementIntroShowCount();
        }
        StatisticsManager.getInstance().logEvent("cast_intro_card_show");
    }

    private void hideIntroCard() {
        if (introCard != null) {
            introCard.setVisibility(View.GONE);
        }
    }

    private int getIntroShowCount() {
        // The count is stored in app settings under a fixed key and starts at 0.
        return AppSettings2.getInstance().getInt("dlna_intro_card_show_count", 0);
    }

    private void incrementIntroShowCount() {
        // Re-reads the stored count instead of taking it from the caller.
        int count = getIntroShowCount();
        AppSettings2.getInstance().putInt("dlna_intro_card_show_count", count + 1);
    }
}
