/*
 * Closes the PcsSocialLoginDialog when the sign-in page finishes, which reports its result.
 */
package com.manager.explorer.ui.pcs;

import com.baidu.sapi2.SapiWebView;

class PcsSocialLoginFinishCallback implements SapiWebView.OnFinishCallback {
    final PcsSocialLoginDialog dialog;

    PcsSocialLoginFinishCallback(PcsSocialLoginDialog d) {
        dialog = d;
    }

    public void onFinish() {
        dialog.dismiss();
    }
}
