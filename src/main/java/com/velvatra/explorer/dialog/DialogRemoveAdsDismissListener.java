/*
 * A click listener that dismisses the DialogRemoveAds it was built with and keeps no other state.
 */
package com.velvatra.explorer.dialog;

import android.view.View;

class DialogRemoveAdsDismissListener implements View.OnClickListener {

    final DialogRemoveAds dialog;

    DialogRemoveAdsDismissListener(DialogRemoveAds dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
