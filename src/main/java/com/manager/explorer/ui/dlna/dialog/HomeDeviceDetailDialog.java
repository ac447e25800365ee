package com.manager.explorer.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;

import controlfile.DeviceDialogAdapter;
import controlfile.DlnaDevice;

/**
 * Shows the details of one DLNA device in a list built by DeviceDialogAdapter and closes when that
 * adapter reports an action through onAction. On dismiss, an unsaved device has true stored under
 * its id in AppSettings2. Each time the dialog is built, a "connect_device_dialog_show" event is
 * logged. The device must be non-null, because the dismiss listener reads it.
 */
public class HomeDeviceDetailDialog extends BaseDialog implements DeviceDialogAdapter.DialogActionListener {

    private DlnaDevice device;

    public HomeDeviceDetailDialog(Context context, DlnaDevice device) {
        super(context);
        this.device = device;
        initDialog(context);

    }

    private void initDialog(Context context) {
        initViews(context);

        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs on every dismiss, including through onAction, so a device that is not
                // yet saved is recorded the first time the dialog closes.
                if (!device.isSaved()) {
                    AppSettings2.getInstance().putBoolean(device.getId(), true);
                }
            }
        });
        StatisticsManager.getInstance().logEvent("connect_device_dialog_show");
    }

    private void initViews(Context context) {
        View contentView = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_home_device_detail, null);

        setTitle(null);
        setContentView(contentView);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_home_device_detail);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // This dialog is passed as the adapter's action listener, which ties adapter actions to
        // onAction.
        recyclerView.setAdapter(new DeviceDialogAdapter(mContext, this, device));
    }

    @Override
    public void onAction() {
        dismiss();
    }
}
