package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Asks for a document extension; the listener gets it once the field's checks pass.
 */
public class InputDialog extends PopupDialog {
    private final FileExtInputDialog panel;

    public InputDialog(Activity activity) {
        super(activity);
        panel = new FileExtInputDialog(activity, this);
        setTitle(R.string.input_document_ext);
        setContentView(panel.getView());
        setConfirmButton(activity.getText(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                panel.confirm();
            }
        });
        setCancelButton(activity.getText(R.string.confirm_cancel), null);
        requestInputMethod();
    }

    public void setInputListener(InputListener listener) {
        panel.setListener(listener);
    }

    public interface InputListener {
        void onSubmit(String msg);
    }
}
