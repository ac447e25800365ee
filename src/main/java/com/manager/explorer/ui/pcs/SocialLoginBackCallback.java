/*
 * Back in the social sign-in page goes back through the web view history, and once none remains it
 * finishes the activity without setting a result.
 */
package com.manager.explorer.ui.pcs;

import com.baidu.sapi2.SapiWebView;

class SocialLoginBackCallback implements SapiWebView.OnBackCallback {
    final SocialLoginActivity activity;
    final SapiWebView view;

    SocialLoginBackCallback(SocialLoginActivity sa, SapiWebView wv) {
        activity = sa;
        view = wv;
    }

    public void onBack() {
        if (view.canGoBack()) {
            view.goBack();
        } else {
            activity.finish();
        }
    }
}
