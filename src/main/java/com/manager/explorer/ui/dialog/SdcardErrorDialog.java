/*
 * Builds a non-cancelable error dialog about the primary SD card. OK ends the process, and the
 * other button opens a feedback email. dialogType 1 is a normal dialog, and type 2 gets the
 * system-alert window type at build time. show() displays only type 1.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.FeedbackUtils;

public class SdcardErrorDialog {
    private Context context;
    /**
     * The single-argument constructor uses type 1.
     */
    private int dialogType = 1;
    private BaseDialog dialog;

    public SdcardErrorDialog(Context context) {
        this(context, 1);
    }

    public SdcardErrorDialog(Context context, int dialogType) {
        this.context = context;
        this.dialogType = dialogType;
        buildDialog();
    }

    private void buildDialog() {
        BaseDialog.Builder builder = new BaseDialog.Builder(context)
                .setMessage(R.string.primary_sdcard_error)
                .setPositiveButton(R.string.confirm_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Ends the whole process right after the dialog closes.
                                System.exit(0);
                            }
                        })
                .setNegativeButton(R.string.about_feedback,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Opens the feedback email; this handler does not dismiss the
                                // dialog itself.
                                FeedbackUtils.sendEmail(context);
                            }
                        });
        dialog = builder.create();
        // Back and outside taps cannot close it, so the user must pick a button.
        dialog.setCancelable(false);
        switch (dialogType) {
            case 1:
                break;
            case 2:
                // TYPE_SYSTEM_ALERT puts the window above other apps; Android requires the
                // SYSTEM_ALERT_WINDOW permission for this type.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                break;
            default:
                break;
        }
    }

    public void show() {
        switch (dialogType) {
            case 1:
                // The guard keeps repeated show() calls from showing the dialog again while it is
                // already up.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
