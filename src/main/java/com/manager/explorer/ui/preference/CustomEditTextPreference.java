/*
 * Replaces the stock edit-text dialog with a BaseDialog whose layout comes from a themed inflater,
 * while one EditText built in the constructor is reused across every showing. showDialog builds
 * the dialog, binds the view by moving that EditText into the layout's edittext_container, and
 * registers this preference as both button listener and dismiss listener. DialogPreference records
 * which button was pressed, and on dismissal onDialogClosed reads the field's text and stores it
 * through setText only after a positive press that the change listener accepts.
 */
package com.manager.explorer.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.theme.ThemeManager;

public class CustomEditTextPreference extends EditTextPreference {

    /**
     * Dialog from the latest showDialog call; null until the first showing, and returned by
     * getDialog.
     */
    private BaseDialog dialog;
    private ThemeManager themeManager = ThemeManager.getInstance();
    private EditText editText;

    public CustomEditTextPreference(Context context) {
        this(context, null);
    }

    public CustomEditTextPreference(final Context context,
            final AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
    }

    public CustomEditTextPreference(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The field is created once with the preference's attributes, so attributes set on the
        // preference in XML also reach it; the android.R.id.edit id lets lookups by that id find
        // it.
        editText = new EditText(context, attrs);
        editText.setId(android.R.id.edit);

        editText.setEnabled(true);

        editText.setBackgroundResource(R.drawable.popupbox_input_bg);

        editText.setTextColor(themeManager.getColor2(R.color.popupbox_content_text));

        /*
         * 点击输入框之后，全选文本。
         */
        editText.setSelectAllOnFocus(true);

        // Vertical padding is set to zero here, and because this runs after setBackgroundResource
        // it replaces whatever padding the background drawable supplied.
        final int pedding_horizontal = (int) context.getResources().getDimension(
                R.dimen.edittext_padding_horizontal);
        editText.setPadding(pedding_horizontal, 0, pedding_horizontal, 0);
    }

    @Override
    protected void onBindDialogView(final View view) {
        final EditText editText = this.editText;
        editText.setText(getText());

        // The same EditText is reused for each dialog, so on a later showing it is still attached
        // to the previous dialog's layout; it must be detached first, since adding a view that
        // already has a parent throws IllegalStateException. If it already sits in this view,
        // nothing is added.
        final ViewParent oldParent = editText.getParent();
        if (oldParent != view) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(editText);
            }
            onAddEditTextToDialogView(view, editText);
        }
    }

    @Override
    protected View onCreateDialogView() {
        return ThemedLayoutInflater.wrap(getContext())
                .inflate(R.layout.custom_preference_dialog_edittext, null);
    }

    /**
     * Adds the EditText widget of this preference to the dialog's view.
     *
     * @param dialogView The dialog view.
     * @param editText The EditText to add.
     */
    @Override
    protected void onAddEditTextToDialogView(final View dialogView, final EditText editText) {
        // When the layout has no container with this id, the field is not added and the dialog
        // shows no input.
        final ViewGroup container = (ViewGroup) dialogView.findViewById(R.id.edittext_container);
        if (container != null) {
            container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // Only a positive close saves: the text goes to the change listener first, and a false
        // return leaves the stored value unchanged.
        if (positiveResult) {
            final String value = editText.getText().toString();
            if (callChangeListener(value)) {
                setText(value);
            }
        }
    }

    @Override
    protected void showDialog(final Bundle state) {

        // Start each showing with no positive button recorded.
        super.onClick(null, DialogInterface.BUTTON_NEGATIVE);

        final Context context = getContext();

        // Passing this as the button listener routes clicks to onClick below, which records the
        // button before the dismiss listener leads to onDialogClosed.
        final BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(
                getDialogTitle()).setPositiveButton(getPositiveButtonText(), this).setNegativeButton(
                        getNegativeButtonText(),
                        this);

        // onCreateDialogView here always inflates a layout, so the message branch runs only if a
        // subclass returns null.
        final View buildDialogView = onCreateDialogView();
        if (buildDialogView != null) {
            onBindDialogView(buildDialogView);
            builder.setView(buildDialogView);
        } else {
            builder.setMessage(getDialogMessage());
        }

        final BaseDialog dialog = builder.create();
        this.dialog = dialog;
        // A saved bundle brings back the dialog's state, for example after the activity is
        // recreated.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        if (shouldRequestInputMethod()) {
            // react on Preference behaviour and pop-up IME if required.
            dialog.requestInputMethod();
        }
        dialog.setOnDismissListener(this);
        // Create EditText field automatically focused
        editText.requestFocus();
        dialog.show();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // super records which button was pressed before the dialog is dismissed, so onDialogClosed
        // sees the right result when the dismiss listener fires.
        super.onClick(dialog, which);
        dialog.dismiss();
    }

    /**
     * Returns whether the dialog for this preference wants to request focus for
     * keyboard input.
     *
     * @return true to pop up the IME
     */
    protected boolean shouldRequestInputMethod() {
        // Subclasses can return false to keep the keyboard from opening when the dialog shows.
        return true;
    }
}
