package com.manager.explorer.pop.app.compress;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Asks for an archive's password. The buttons leave closing to their listeners, so a wrong
 * password can be refused while the dialog stays up for another try.
 */
public class PasswordDialog extends BaseDialog {
    private final EditText passwordInput;
    private final CheckBox rememberBox;

    /**
     * showRemember offers to use the password for the rest of the archive; showPlain offers to
     * show the typed password.
     */
    public PasswordDialog(Context context, boolean showRemember, boolean showPlain) {
        super(context);
        View view = ThemedLayoutInflater.wrap(context).inflate(R.layout.archive_password_dialog, null);
        setContentView(view);
        setTitle(R.string.password_title);
        passwordInput = (EditText) view.findViewById(R.id.password);
        rememberBox = (CheckBox) view.findViewById(R.id.cbxRememberPassword);
        rememberBox.setVisibility(showRemember ? View.VISIBLE : View.GONE);
        CheckBox showBox = (CheckBox) view.findViewById(R.id.cbxShowPassword);
        showBox.setVisibility(showPlain ? View.VISIBLE : View.GONE);
        showBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        requestInputMethod();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public boolean hasPassword() {
        return passwordInput.getText().length() > 0;
    }

    /**
     * True when the user asked for the password to be used for the rest of the archive.
     */
    public boolean isRemembered() {
        return rememberBox.getVisibility() == View.VISIBLE && rememberBox.isChecked();
    }
}
