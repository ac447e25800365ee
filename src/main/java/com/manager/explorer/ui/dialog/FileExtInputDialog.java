/*
 * Builds a single-line EditText for entering a file extension; the caller places it, via getView,
 * into a Dialog it supplies. An input filter caps the text at 20 bytes as typed, measured in the
 * default charset, and shows a throttled toast when the cap is reached. Pressing Enter, or calling
 * confirm directly, strips spaces and one leading dot, then checks length and, if
 * checkSpecialChars is set, FileNameUtil.isValidName. Only a valid extension is passed to the
 * InputDialog.InputListener, after which the supplied dialog is dismissed.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.Spanned;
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

class FileExtInputDialog {
    Activity activity;
    Dialog dialog;
    EditText editText;
    /**
     * When false, confirm skips the FileNameUtil.isValidName check.
     */
    boolean checkSpecialChars = true;
    InputDialog.InputListener listener = null;
    
    public FileExtInputDialog(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.editText = new EditText(activity);
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        this.editText.setBackgroundResource(R.drawable.popupbox_input_bg);
        int padding = DensityUtil.dpToPx(activity, 6.0f);
        this.editText.setPadding(padding, 0, padding, 0);
        this.editText.setTextColor(ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
        this.editText.setSingleLine();
        this.editText.setHint(activity.getResources().getString(R.string.input_document_ext));
        this.editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down runs confirm, and returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    FileExtInputDialog.this.confirm();
                    return true;
                }
                return false;
            }
        });
        InputFilter[] filters = new InputFilter[1];
        // The subclass replaces LengthFilter's own filter, so the limit of 20 counts bytes rather
        // than characters.
        filters[0] = new InputFilter.LengthFilter(20) {
            // Limits the "too long" toast to at most one per second while the user keeps typing.
            private long lastToastTime = 0;

            // limits the extension to 20 bytes, trimming the inserted text if needed
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String destStr = dest.subSequence(0, dstart).toString();
                // srclen is the byte size of the text that stays outside the replaced range, and
                // maxlen is the room left. For example, 18 bytes kept leave maxlen 2.
                int srclen = destStr.getBytes().length + dest.subSequence(dend, dest.length()).toString().getBytes().length;
                int srcStrlen = source.subSequence(start, end).toString().getBytes().length;
                int maxlen = 20 - srclen;
                if (maxlen <= 0) {
                    long current = System.currentTimeMillis();
                    if (current - this.lastToastTime > 1000) {
                        ToastHelper.show(FileExtInputDialog.this.activity, FileExtInputDialog.this.activity.getString(R.string.msg_document_ext_too_long), Toast.LENGTH_SHORT);
                        this.lastToastTime = current;
                    }
                    return "";
                }
                if (maxlen >= srcStrlen) {
                    // Returning null keeps the inserted text unchanged.
                    return null;
                }
                if (end <= start) {
                    return "";
                }
                int index = end;
                srcStrlen = source.subSequence(start, index).toString().getBytes().length;
                // Drops characters from the end until the insertion fits. With 18 bytes kept and
                // "xyz" inserted, index goes from 3 to 2 and "xy" is returned. If not even one
                // character fits, as with a multibyte character, the result is empty.
                while (srcStrlen + srclen > 20) {
                    index--;
                    if (index <= start) {
                        return "";
                    }
                    srcStrlen = source.subSequence(start, index).toString().getBytes().length;
                }
                return source.subSequence(start, index);
            }
        };
        this.editText.setFilters(filters);
    }
    
    public void setListener(InputDialog.InputListener listener) {
        this.listener = listener;
    }
    
    public boolean confirm() {
        String path = this.editText.getText().toString();
        path = path.trim().trim();
        // Only one leading dot is removed: ".txt" becomes "txt", while "..txt" becomes ".txt".
        if (path.startsWith(".")) {
            path = path.substring(1);
        }
        if (path.getBytes().length > 20) {
            ToastHelper.show(this.activity, this.activity.getString(R.string.msg_document_ext_too_long), Toast.LENGTH_SHORT);
            return false;
        }
        // A lone "." becomes empty after the dot is stripped and is refused here.
        if (path.length() < 1) {
            ToastHelper.show(this.activity, this.activity.getString(R.string.msg_document_ext_is_empty), Toast.LENGTH_SHORT);
            return false;
        }
        // The listener runs before the dialog is dismissed. The return value tells callers whether
        // the input was accepted and the dialog closed.
        if (!this.checkSpecialChars || FileNameUtil.isValidName(path)) {
            if (this.listener != null) {
                this.listener.onSubmit(path);
            }
            this.dialog.dismiss();
            return true;
        }
        ToastHelper.show(this.activity, this.activity.getString(R.string.msg_document_ext_has_spec_char), Toast.LENGTH_SHORT);
        return false;
    }
    
    public View getView() {
        return this.editText;
    }
}
