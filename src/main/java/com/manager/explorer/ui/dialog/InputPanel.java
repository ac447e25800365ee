/*
 * Builds the single-line name field that InputDialog2 shows and checks the name when it is
 * confirmed. A length filter caps the encoded name at 255 bytes as the user types. A text watcher
 * toggles the owning dialog's confirm button. confirm() runs the built-in checks, then the
 * optional validator, before it dismisses. prepareText() must run before the dialog shows, so that
 * the initial name is filled in and selected.
 */
package com.manager.explorer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.util.FileNameUtil;

import controlfile.DensityUtil;

class InputPanel {

	Context context;
	Dialog dialog;
	EditText editText;
	boolean selectBaseName = false;
	boolean checkSpecialChars = true;

	String initialName;
	InputDialog2.InputValidator validator = null;

	public InputPanel(Context context, Dialog dlg, String name) {
		this.context = context;
		this.dialog = dlg;

		// By default only the base name is selected; InputDialog2.setSelectBaseName can change
		// this before show().
		setSelectBaseName(true);

		// create view
		this.initialName = name;
		editText = new EditText(context);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		editText.setBackgroundResource(R.drawable.popupbox_input_bg);
		int pad = DensityUtil.dpToPx(context, 6f);
		editText.setPadding(0, pad, pad, pad);
		editText.setTextColor(ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
		editText.setSingleLine();
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down confirms the same way as the confirm button, and returning
				// true consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					confirm();
					return true;
				}
				return false;
			}
		});
		// Limit the name to 255 bytes, trimming the inserted text to fit
		InputFilter[] nameFilters = new InputFilter[] { new InputFilter.LengthFilter(255) {
			private long mPreTime = 0L;

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
										 int dend) {
				// Counts bytes, not chars, of the text kept on both sides of the replaced range,
				// using the default charset's encoding.
				int destCount = dest.subSequence(0, dstart).toString().getBytes().length
						+ dest.subSequence(dend, dest.length()).toString().getBytes().length;
				int sourceCount = source.subSequence(start, end).toString().getBytes().length;

				int remainCount = 255 - destCount;
				if (remainCount <= 0) {
					// The insert is dropped, and the toast shows at most once per second, so
					// repeated typing into a full field does not stack messages.
					long curTime = System.currentTimeMillis();
					if ((curTime - mPreTime) > 1000) {
						ToastHelper.show(context, context.getString(R.string.msg_filename_too_long), Toast.LENGTH_SHORT);
						mPreTime = curTime;
					}
					return "";
				}
				if (remainCount >= sourceCount)
					return null;
				if ((end <= start))
					return "";
				// Shortens the insert one char at a time until it fits; e.g. with 250 bytes kept
				// and "abcdefgh" typed, remainCount is 5 and the loop stops at "abcde".
				while ((sourceCount + destCount) > 255) {
					if (--end <= start)
						return "";
					sourceCount = source.subSequence(start, end).toString().getBytes().length;
				}
				return source.subSequence(start, end);				
			}
		} };
		editText.setFilters(nameFilters);
		
		editText.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Acts only after setConfirmEnabled(true); the cast requires the owning dialog to
				// be an InputDialog2. Confirm stays enabled only while the text differs from
				// initialName.
				if (((InputDialog2)dialog).confirmEnabled) {
					boolean confirmEnabled = !editText.getText().toString().equals(initialName);
					((InputDialog2)dialog).confirmButton.setEnabled(confirmEnabled);
					int resId = confirmEnabled
							? R.color.popupbox_button_text
							: R.color.popupbox_button_text_disabled;
					((InputDialog2)dialog).confirmButton.setTextColor(ThemeManager.getInstance().getColor2(resId));
				}
			}
		});
    }
	
	public void setSelectBaseName(boolean select) {
		this.selectBaseName = select;
	}
	
	public void setValidator(InputDialog2.InputValidator validator) {
		this.validator = validator;
	}

	/**
	 * Returns false only when a built-in check fails, after showing a toast; a validator rejection
	 * keeps the dialog open but still returns true.
	 */
	public boolean confirm() {
		String text = editText.getText().toString().trim().trim();
		if (text.getBytes().length > 255) {
			ToastHelper.show(context, context
					.getString(R.string.msg_filename_too_long), Toast.LENGTH_SHORT);
			return false;
		}
		if (text.length() < 1){
			ToastHelper.show(context, context.getString(R.string.msg_filename_is_empty),	Toast.LENGTH_SHORT);
			return false;
		}
		
		if (checkSpecialChars && !FileNameUtil.isValidName(text)) {
			ToastHelper.show(context, context.getString(R.string.msg_filename_has_spec_char),
					Toast.LENGTH_SHORT);
			return false;
		}
		// The validator sees the trimmed text, and only after the built-in checks pass.
		if (validator != null && !validator.validate(text))
			return true;

		dialog.dismiss();
		return true;
	}

	public View getView() {
		return editText;
	}
	
	public void prepareText() {
		if (initialName != null) {
			editText.setText(initialName);
			if (!initialName.contains(".") || !selectBaseName) {
				editText.selectAll();
			} else {
				// Selects up to the last dot, so "photo.jpg" selects "photo"; Math.min covers a
				// name that the length filter shortened in setText.
				editText.setSelection(0, Math.min(initialName.lastIndexOf("."), editText.length()));
			}
		}
	}
}
