package com.manager.explorer.view;

import android.app.Activity;

/**
 * The content of a dialog, built from one layout like any BaseView.
 */
public abstract class BaseDialogView extends BaseView {

    public BaseDialogView(Activity activity) {
        super(activity);
    }
}
