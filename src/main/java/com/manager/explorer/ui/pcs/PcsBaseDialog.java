/*
 * Base dialog for the pcs screens that cannot be cancelled by an outside touch, holds a login
 * callback for subclasses, swaps content while tracking and focusing the current view, keeps the
 * soft keyboard shown on request, and reports itself as not draggable.
 */
package com.manager.explorer.ui.pcs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.manager.explorer.ui.dialog.BaseDialog;

public class PcsBaseDialog extends BaseDialog {
    protected boolean focusLocked = false;
    protected PcsSocialLoginDialog.LoginCallback listener;

    View contentView;

    public PcsBaseDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(PcsSocialLoginDialog.LoginCallback listener) {
        this.listener = listener;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setContentView(View view) {
        // The inherited container is emptied before the new view is set.
        mContentContainer.removeAllViews();
        super.setContentView(view);
        contentView = view;
        // Each newly set view takes focus.
        contentView.requestFocus();
    }

    public View getContentView() {
        return contentView;
    }


    @Override
    public void requestInputMethod() {
        // ALWAYS_VISIBLE keeps the soft keyboard shown whenever the window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 有的需要获取焦点的对话框，在显示为不可拖拽时，需要指定获取焦点
     */
    public boolean isFocusLocked() {
        return focusLocked;
    }

    public boolean isDraggable () {
        // Fixed at false here; subclasses must override this to be draggable.
        return false;
    }
}
