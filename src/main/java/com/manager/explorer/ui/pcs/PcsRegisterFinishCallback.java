/*
 * Passes the registration page's finish event to PcsRegisterDialog.showExitDialog, which asks the
 * user whether to leave.
 */
package com.manager.explorer.ui.pcs;

import com.baidu.sapi2.SapiWebView;

class PcsRegisterFinishCallback implements SapiWebView.OnFinishCallback {
    final PcsRegisterDialog dialog;

    PcsRegisterFinishCallback(PcsRegisterDialog d) {
        dialog = d;
    }

    public void onFinish() {
        dialog.showExitDialog();
    }
}
