/*
 * Ends SocialLoginActivity with result 1001 on success, or with 1002 and result_code and
 * result_msg extras on failure; PcsSocialLoginDialog.handleActivityResult reads these codes.
 */
package com.manager.explorer.ui.pcs;

import android.content.Intent;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class SocialLoginAuthListener extends AuthorizationListener {
    final SocialLoginActivity activity;

    SocialLoginAuthListener(SocialLoginActivity sa) {
        activity = sa;
    }

    public void onSuccess() {
        activity.setResult(1001);
        activity.finish();
    }

    public void onFailed(int errorCode, String errorMsg) {
        Intent i = new Intent();
        i.putExtra("result_code", errorCode);
        i.putExtra("result_msg", errorMsg);
        activity.setResult(1002, i);
        activity.finish();
    }
}
