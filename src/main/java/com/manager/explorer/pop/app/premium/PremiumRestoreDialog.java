package com.manager.explorer.pop.app.premium;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.PremiumManager;

/**
 * Shown after "restore purchase" has asked the store again: says whether a premium purchase was
 * found for this account.
 */
public class PremiumRestoreDialog {
    private final Context context;

    public PremiumRestoreDialog(Context context) {
        this.context = context;
    }

    public void show() {
        boolean restored = PremiumManager.getInstance().isPremium();
        new AlertDialog.Builder(context)
                .setTitle(R.string.premium_restore_title)
                .setMessage(restored ? R.string.premium_restore_success : R.string.premium_restore_none)
                .setPositiveButton(R.string.confirm_ok, null)
                .show();
    }
}
