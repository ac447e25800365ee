package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The app's dialog with a content view of the caller's; its buttons can change while it shows.
 */
public class PopupDialog extends BaseDialog {

    public PopupDialog(Context context) {
        super(context);
    }

    /**
     * Runs r on the dialog's (main) thread, from any thread.
     */
    public boolean post(Runnable r) {
        return new Handler(Looper.getMainLooper()).post(r);
    }

    public Button getConfirmButton() {
        return (Button) findViewById(R.id.base_dialog_button_right);
    }

    /**
     * Builds a PopupDialog step by step.
     */
    public static class DialogBuilder {
        private final PopupDialog dialog;

        public DialogBuilder(Context context) {
            dialog = new PopupDialog(context);
        }

        public DialogBuilder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public DialogBuilder setContentView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setConfirmButton(dialog.getString(textId), listener);
            return this;
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setCancelButton(dialog.getString(textId), listener);
            return this;
        }

        public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            dialog.setOnKeyListener(listener);
            return this;
        }

        public PopupDialog create() {
            return dialog;
        }
    }
}
