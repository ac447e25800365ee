/*
 * Turns social-type messages from the sign-in web view into a SocialLoginActivity, started for
 * request 1001 from the dialog's context; its result comes back through
 * PcsSocialLoginDialog.handleActivityResult.
 */
package com.manager.explorer.ui.pcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.utils.enums.SocialType;

class PcsSocialLoginHandler extends Handler {
    final PcsSocialLoginDialog dialog;

    PcsSocialLoginHandler(PcsSocialLoginDialog d) {
        dialog = d;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // WEIXIN messages start nothing here.
        if (msg.what != SocialType.WEIXIN.getType()) {
            // Bail out if the SAPI SDK is not available
            try {
                SapiAccountManager.getInstance().getSapiConfiguration();
            } catch (Throwable e) {
                return;
            }

            // The dialog's context is cast to Activity to start this, so the dialog must be built
            // with one.
            Intent intent = new Intent(dialog.context, SocialLoginActivity.class);
            intent.putExtra("social_type", SocialType.getSocialType(msg.what));
            ((Activity) dialog.context).startActivityForResult(intent, 1001);
        }

    }
}
