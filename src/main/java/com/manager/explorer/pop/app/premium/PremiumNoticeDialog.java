package com.manager.explorer.pop.app.premium;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The "about premium" notice opened from the question mark on the premium screen: how the
 * subscription renews and how to cancel or restore it.
 */
public class PremiumNoticeDialog {
    private final Context context;

    public PremiumNoticeDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.premium_notice_title)
                .setMessage(R.string.premium_notice_msg)
                .setPositiveButton(R.string.confirm_ok, null)
                .show();
    }
}
