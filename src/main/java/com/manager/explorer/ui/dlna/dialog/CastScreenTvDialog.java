/*
 * Shows a fixed install hint, reusing the phone-install dialog title, with one OK button that
 * closes it.
 */
package com.manager.explorer.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;

public class CastScreenTvDialog extends BaseDialog {

    private Context context;

    public CastScreenTvDialog(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        LayoutInflater inflater = ThemedLayoutInflater.wrap(context);
        View contentView = inflater.inflate(R.layout.dialog_cast_screen_recom_tv_install, null);

        // The title string is shared with the phone-install dialog.
        setTitle(getString(R.string.cast_screen_recom_phone_install_dialog_title));
        setContentView(contentView);
        setSingleButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
