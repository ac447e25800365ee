/*
 * Back in the sign-in page steps back through its history, and once none is left it closes the
 * PcsSocialLoginDialog, which reports its result.
 */
package com.manager.explorer.ui.pcs;

import com.baidu.sapi2.SapiWebView;

class PcsSocialLoginBackCallback implements SapiWebView.OnBackCallback {
    final PcsSocialLoginDialog dialog;

    PcsSocialLoginBackCallback(PcsSocialLoginDialog d) {
        dialog = d;
    }

    public void onBack() {
        if (dialog.webView.canGoBack()) dialog.webView.goBack();
        else dialog.dismiss();
    }
}
