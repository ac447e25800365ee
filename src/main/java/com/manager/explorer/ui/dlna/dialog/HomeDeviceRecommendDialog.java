package com.manager.explorer.ui.dlna.dialog;

import android.content.Context;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;

/**
 * Shows a static device recommendation layout that closes only through its close image or the back
 * key.
 */
public class HomeDeviceRecommendDialog extends BaseDialog {

    public HomeDeviceRecommendDialog(Context context) {
            super(context);
            initDialog(context);
    }

    private void initDialog(Context context) {
        initViews(context);
        // An outside touch does not dismiss it; back does.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initViews(Context context) {
        View contentView = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_home_device_recommend, null);
        setTitle(null);
        setContentView(contentView);
        contentView.findViewById(R.id.dialog_device_intro_img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
