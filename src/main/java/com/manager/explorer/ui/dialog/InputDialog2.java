package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.DensityUtil;

/**
 * Dialog with a name field plus confirm and cancel buttons. Confirm dismisses only when the
 * panel's checks and the validator pass.
 */
public class InputDialog2 extends PopupDialog {
	
    InputPanel panel = null;
    Button confirmButton;
    /**
     * When false, the confirm button is left enabled whatever the text.
     */
    boolean confirmEnabled = false;

	public InputDialog2(Context context, String title, String content) {
		super(context);
		panel = new InputPanel(context, this, content);
		this.setTitle(title);
		
		LinearLayout edtView = new LinearLayout(mContext);
		edtView.setFocusable(false);

		int dialogMargin = DensityUtil.dpToPx(mContext, 20f);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = dialogMargin;
		layoutParams.topMargin = dialogMargin / 2;
		layoutParams.rightMargin = dialogMargin;
		layoutParams.bottomMargin = dialogMargin;
		edtView.addView(panel.getView(), layoutParams);

		int paddingLeft = mBodyView.getPaddingLeft();
		mBodyView.setPadding(paddingLeft, 0, paddingLeft, 0);
		this.setContentView(edtView);
		// Kept so the panel's text watcher can enable and disable it.
		confirmButton = this.setConfirmButton(context.getText(R.string.confirm_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				panel.confirm();
			}
		});
		this.setCancelButton(context.getText(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		requestInputMethod();
	}
	
	public interface InputValidator {
		/** Validate the input text
		 * @param input   The input text to check
		 * @return  Return true if the validation is passed, and the dialog will be dismissed. Return false
		 * if the input is invalid, and the dialog will stay on screen. */
		boolean validate(String input);
	}
	
	/**
	 * Whether the confirm button is enabled only while the text differs from the initial one.
	 */
	public void setConfirmEnabled(boolean enabled) {
		confirmEnabled = enabled;
	}
	
	/**
	 * Whether select the base name (exclude the file extension name) when 
	 * show this dialog.
	 */
	public void setSelectBaseName(boolean select) {
		panel.setSelectBaseName(select);
	}
	
	public void setValidator(InputValidator validator) {
		panel.setValidator(validator);
	}
	
	@Override
	public void show() {
		// Fill and select the initial name before the dialog appears.
		panel.prepareText();
		super.show();
	}
	
}
