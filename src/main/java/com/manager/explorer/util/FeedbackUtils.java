package com.manager.explorer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.manager.explorer.ui.view.ToastHelper;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Writing to the app's support address.
 */
public class FeedbackUtils {

    /**
     * Opens a new mail to the support address (the "email" string) in the user's mail app.
     */
    public static void sendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a mail app the address is shown, so it can be written down.
            ToastHelper.show(context, context.getString(R.string.email), Toast.LENGTH_LONG);
        }
    }
}
