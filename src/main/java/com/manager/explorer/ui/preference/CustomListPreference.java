/*
 * Shows a list choice in a BaseDialog instead of the platform dialog, presenting the entries as
 * single-choice items with the current value checked. Picking an item stores its index, reports a
 * positive click to DialogPreference and dismisses; the dismiss listener then leads to
 * onDialogClosed, which maps the index to an entry value and saves it if the change listener
 * agrees. The builder gets no buttons here, so a positive result comes from an item click.
 */
package com.manager.explorer.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.manager.explorer.ui.dialog.BaseDialog;

public class CustomListPreference extends android.preference.ListPreference {

    private BaseDialog dialog;
    /**
     * Index of the checked entry: set from the current value when the dialog is built and
     * overwritten by an item click; -1 when the value is not among the entry values.
     */
    private int selectedIndex;

    public CustomListPreference(final Context context) {
        super(context);
    }

    public CustomListPreference(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(final Bundle state) {

        final Context context = getContext();

        final BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(
                getDialogTitle());

        final View buildDialogView = onCreateDialogView();
        if (buildDialogView != null) {
            onBindDialogView(buildDialogView);
            builder.setView(buildDialogView);
        } else {
            builder.setMessage(getDialogMessage());
        }
        // Items are added after the view or message, and a subclass may override
        // configureDialogBuilder to change how the list is set up.
        configureDialogBuilder(builder);

        final BaseDialog dialog = builder.create();
        this.dialog = dialog;
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        if (shouldRequestInputMethod()) {
            // react on Preference behaviour and pop-up IME if required.
            dialog.requestInputMethod();
        }
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    protected void configureDialogBuilder(final BaseDialog.Builder builder) {
        final CharSequence[] entries = getEntries();

        // Only entries are checked here; entry values are checked when the dialog closes.
        if (entries == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an "
                            + "entryValues array.");
        }
        this.selectedIndex = findSelectedIndex();

        final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                CustomListPreference.this.selectedIndex = which;

                /*
                 * Clicking on an item simulates the positive button
                 * click, and dismisses the dialog.
                 */
                CustomListPreference.this.onClick(dialog,
                        DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        };

        final String[] items = new String[entries.length];
        // Entries are turned into plain strings before going to the builder, so any text styling
        // in them is dropped.
        for (int i = 0; i < entries.length; i++) items[i] = entries[i].toString();
        builder.setSingleChoiceItems(items, selectedIndex, l);

    }

    private int findSelectedIndex() {
        return findIndexOfValue(getValue());
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        if (positiveResult) {
            // selectedIndex is -1 when the value was not found and no item was clicked, so nothing
            // is saved then. Example: entry values {"a","b"} with a click on the second item give
            // index 1 and save "b".
            if ((selectedIndex >= 0) && (getEntryValues() != null)) {
                final String value = getEntryValues()[selectedIndex]
                        .toString();
                if (callChangeListener(value)) {
                    setValue(value);
                }
            }
        }
    }

    /**
     * 取得该值对应的文本。
     *
     * @param value the value
     * @return the entry for value
     */
    public CharSequence getEntryForValue(final String value) {
        // Returns null when the value is unknown or its index lies beyond the entries array, as
        // when there are more entry values than entries.
        final int index = findIndexOfValue(value);
        if (index > -1) {
            final CharSequence[] entries = getEntries();
            if ((entries != null) && (index < entries.length)) {
                return entries[index];
            }
        }
        return null;
    }

    /**
     * Returns whether the dialog for this preference wants to request focus for
     * keyboard input.
     *
     * @return true to pop up the IME
     */
    protected boolean shouldRequestInputMethod() {
        // Returns false, unlike the text preference, because choosing from a list needs no
        // keyboard.
        return false;
    }

}
