/*
 * Password entry dialog for encryption, shown in one of two modes. Confirm mode asks for the
 * password twice and offers filename encryption and an optional e-mail address. The other mode
 * offers the no-password checkbox and, when opened from the explorer on an SD card or library
 * path, logs a statistics event. The constructor inflates the layout, sets row visibility by mode,
 * and wires listeners that enable the OK button only for a valid entry. Callers read results
 * through the getters, subclasses react by overriding onConfirm and onCancel2, and dismissing
 * remembers a checked, non-empty e-mail.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordPromptDialog extends BaseDialog
{
	
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private CheckBox noPasswordCheckBox;
	private CheckBox encryptFilenameCheckBox;
	private CheckBox emailCheckBox;
	private EditText emailInput;
	/**
	 * Fixed at construction; it decides which rows show and whether confirmPasswordInput is ever
	 * assigned.
	 */
	private boolean confirmMode = false;
	
	public PasswordPromptDialog(Context context, boolean confirmMode)
	{
		super(context);

		this.confirmMode = confirmMode;

		LayoutInflater inflater = ThemedLayoutInflater.wrap(context);
		View contentView = inflater.inflate(R.layout.encrypt_password_prompt_dialog, null);
		
		// An event is logged only when the current path is an SD card path ("sd") or a library
		// path ("lib"); any other path leaves mLocation empty, and nothing is sent.
		if(!confirmMode) {
			if(context!=null&&context instanceof FileExplorerActivity){
				String mLocation="";
				String mNowPath = ((FileExplorerActivity) context).getCurrentPath();
				if(PathUtils.isSdcardPath(mNowPath)){
					mLocation="sd";
				}else if(PathUtils.isLibraryPath(mNowPath)){
					mLocation="lib";
				}
				JSONObject jsonObject=new JSONObject();
				try {
					if(!TextUtils.isEmpty(mLocation)) {
						jsonObject.put("from", mLocation);
						jsonObject.put("filetype","eslock");
						StatisticsManager.getInstance().logEvent("sd", jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		this.passwordInput = (EditText) contentView.findViewById(R.id.etPassword);
		TableRow confirmPasswordRow = (TableRow) contentView.findViewById(R.id.confirmEtPasswordRow);
		// The confirm field is looked up only in confirm mode, so every use of
		// confirmPasswordInput below is guarded by confirmMode.
		if (confirmMode)
		{
			this.confirmPasswordInput = (EditText) contentView.findViewById(R.id.confirmEtPassword);
		}
		TableRow encryptFilenameRow = (TableRow) contentView.findViewById(R.id.cbxEncryptFilenameRow);
		this.encryptFilenameCheckBox = (CheckBox) contentView.findViewById(R.id.cbxEncryptFilename);

		TableRow noPasswordRow = (TableRow) contentView.findViewById(R.id.cbxAgainEncryptNoPasswordRow);
		this.noPasswordCheckBox = (CheckBox) contentView.findViewById(R.id.cbxAgainEncryptNoPassword);

		TableRow emailRow = contentView.findViewById(R.id.email_row);

		if(confirmMode) {
			confirmPasswordRow.setVisibility(View.VISIBLE);
			encryptFilenameRow.setVisibility(View.VISIBLE);
			noPasswordRow.setVisibility(View.GONE);
			emailRow.setVisibility(View.VISIBLE);
		}else {
			confirmPasswordRow.setVisibility(View.GONE);
			encryptFilenameRow.setVisibility(View.GONE);
			noPasswordRow.setVisibility(View.VISIBLE);
			emailRow.setVisibility(View.GONE);
			View cbx_remember_password_prompt_row = contentView.findViewById(R.id.rememberPasswordPromptRow);
			cbx_remember_password_prompt_row.setVisibility(View.GONE);
		}
		
		// Captures the layout's hidden-password input type before any toggling, so unchecking
		// "show password" restores exactly that type.
		final int inputType = this.passwordInput.getInputType();
		
		CheckBox cbxShowPassword = (CheckBox) contentView.findViewById(R.id.cbxShowPassword);
		cbxShowPassword.setVisibility(View.VISIBLE);
		cbxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked) {
						passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						if (confirmMode) {
							confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}
					} else {
						passwordInput.setInputType(inputType);
						if (confirmMode) {
							confirmPasswordInput.setInputType(inputType);
						}
					}
					
					// Move the cursor back to the end after changing the input type.
					passwordInput.setSelection(passwordInput.getText().length());
					if (confirmMode) {
						confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
					}
				}
			});
		
		this.passwordInput.setHint("");
		
		setContentView(contentView);

		// Both buttons only call the overridable hooks; the cancel button and a back-key cancel
		// share onCancel2, so subclasses handle both the same way.
		setButton(android.content.DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.confirm_ok), 
						   new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onConfirm();
					}
				});
		
		setButton(android.content.DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.confirm_cancel), 
						   new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancel2();
					}
				});
		
		setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog)
				{
					onCancel2();
				}
		});
		// OK starts disabled because the password field starts empty.
		button_ok.setTextColor(context.getResources().getColorStateList(R.color.color_button_dialog));
		button_ok.setEnabled(false);
		
		this.passwordInput.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// OK is enabled when the password is non-empty and, in confirm mode, equal to
					// the confirmation. For example, "abc" against "ab" stays disabled, and "abc"
					// against "abc" enables it.
					if (getPassword().length() == 0) {
						button_ok.setEnabled(false);
					} else {
						if (confirmMode) {
							if (!getPassword().equals(getConfirmPassword())) {
								button_ok.setEnabled(false);
							} else {
								button_ok.setEnabled(true);
							}
						} else {
							button_ok.setEnabled(true);
						}
						
					}
				}
			});
		
		if (confirmMode) {
			this.confirmPasswordInput.addTextChangedListener(new TextWatcher()
				{
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}
					
					@Override
					public void afterTextChanged(Editable s)
					{
						// Mirrors the password watcher so that editing either field re-evaluates
						// the match; an empty confirmation disables OK even if the password is
						// set.
						if (getConfirmPassword().length() == 0) {
							button_ok.setEnabled(false);
						} else {
							if (!getPassword().equals(getConfirmPassword())) {
								button_ok.setEnabled(false);
							} else {
								button_ok.setEnabled(true);
							}
						}
					}
				});
		}

		emailCheckBox = contentView.findViewById(R.id.checkbox_email);
		emailInput = contentView.findViewById(R.id.input_email);
		// Prefills the last remembered address; the field is editable only while the e-mail
		// checkbox is checked.
		String email = AppSettings2.getInstance().getLastEmail();
		if(email != null) {
			emailInput.setText(email);
		}
		emailInput.setSelectAllOnFocus(true);
		emailInput.setEnabled(emailCheckBox.isChecked());
		emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				emailInput.setEnabled(isChecked);
			}
		});
		setTitle(R.string.lbl_input_password);
		requestInputMethod();
	}
	
	/**
	 * Hook for subclasses, called when OK is pressed; the base class does nothing.
	 */
	protected void onConfirm() {

	}
	
	/**
	 * Hook called for both the cancel button and a back-key cancel; the base class does nothing.
	 */
	protected void onCancel2()
	{

	}
	
	public String getPassword()
	{
		String pwd = this.passwordInput.getText().toString();
		return pwd;
	}
	
	/**
	 * Valid only in confirm mode; in the other mode confirmPasswordInput is null.
	 */
	public String getConfirmPassword()
	{
		String pwd = this.confirmPasswordInput.getText().toString();
		return pwd;
	}
	
	public boolean isEncryptFilename()
	{
		return this.encryptFilenameCheckBox.isChecked();
	}
	
	public boolean isEncryptNoPassword() {
		return this.noPasswordCheckBox.isChecked();
	}

	/**
	 * Returns null when the checkbox is off or the text is empty, so callers can treat null as "no
	 * e-mail requested".
	 */
	public String getEmail() {
		if(!isEmailChecked()) {
			return null;
		}
		if(emailInput.getEditableText() == null) {
			return null;
		}
		if(emailInput.getEditableText().toString().isEmpty()) {
			return null;
		}
		return emailInput.getEditableText().toString();
	}

	private boolean isEmailChecked() {
		return emailCheckBox.isChecked();
	}

	/**
	 * Saves the address after the dialog closes, whichever way it closed, so the next dialog's
	 * e-mail field starts with it. Nothing is saved when the box is unchecked or the field is
	 * empty.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(isEmailChecked() && getEmail() != null) {
			AppSettings2.getInstance().setLastEmail(getEmail());
		}
	}
}
