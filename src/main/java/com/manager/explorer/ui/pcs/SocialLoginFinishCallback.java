/*
 * Finishes the activity without setting a result, which handleActivityResult ignores.
 */
package com.manager.explorer.ui.pcs;

import com.baidu.sapi2.SapiWebView;

class SocialLoginFinishCallback implements SapiWebView.OnFinishCallback {
    final SocialLoginActivity activity;

    SocialLoginFinishCallback(SocialLoginActivity sa) {
        activity = sa;
    }

    public void onFinish() {
        activity.finish();
    }
}
