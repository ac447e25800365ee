/*
 * Implements a list setting directly on DialogPreference, reading labels and stored values from
 * the standard android entries and entryValues XML attributes. showDialog lists the labels in a
 * BaseDialog with the current value's row selected; an item click stores the row index, reports a
 * positive click and dismisses, and onDialogClosed turns that index into the matching entry value
 * and persists it. Persistence always goes through setValue, and SavedState carries the value
 * across instance-state saves only when the preference is not persistent.
 */
package com.manager.explorer.ui.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.manager.explorer.ui.dialog.BaseDialog;

public class ListPreference extends DialogPreference {
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    private int selectedIndex;
    /**
     * The order fixes the TypedArray indices: 0 for entries and 1 for entryValues.
     */
    public static final int[] ATTRS = new int[] { android.R.attr.entries, android.R.attr.entryValues };

    public ListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS, 0, 0);

        // Either array is null when its attribute is absent, and showDialog then throws.
        entries = typedArray.getTextArray(0);
        entryValues = typedArray.getTextArray(1);

        typedArray.recycle();
    }

    public void setEntries(final CharSequence[] entries) {
        this.entries = entries;
    }

    /**
     * Updates the field and storage in one step; persistString has no effect when the preference
     * is not persistent.
     */
    public void setValue(final String value) {
        this.value = value;
        persistString(value);
    }

    public String getValue() {
        return value;
    }

    public int findIndexOfValue(final String value) {
        if (value != null && entryValues != null) {
            // Scans from the end, so with duplicate values the last match wins; values
            // {"x","y","x"} and "x" give 2. A null value, null array or no match gives -1.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int findSelectedIndex() {
        return findIndexOfValue(value);
    }

    @Override
    protected void showDialog(final Bundle state) {

        if ((entries == null) || (entryValues == null)) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an "
                            + "entryValues array.");
        }

        final BaseDialog baseDialog = new BaseDialog(getContext());
        baseDialog.setTitle(getDialogTitle());

        baseDialog.setSelectable(true);

        // Recomputed at each showing so the row for the current value is preselected, or -1 when
        // none matches.
        this.selectedIndex = findSelectedIndex();

        final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ListPreference.this.selectedIndex = which;

                /*
                 * Clicking on an item simulates the positive button
                 * click, and dismisses the dialog.
                 */
                ListPreference.this.onClick(dialog,
                        DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        };

        final String[] items = new String[entries.length];
        for (int i = 0; i < entries.length; i++) items[i] = entries[i].toString();
        baseDialog.setItems(items, selectedIndex, l);
        baseDialog.setOnDismissListener(this);
        baseDialog.show();
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Saves only on a positive close with a valid row, and the change listener can veto the
        // new value.
        if (positiveResult && (selectedIndex >= 0) && (entryValues != null)) {
            final String value = entryValues[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // android:defaultValue is read as a string, the same type setValue stores.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(final boolean restored, final Object defaultValue) {
        // On restore the stored string is read, falling back to the current field; otherwise the
        // XML default is applied and, through setValue, persisted.
        setValue(restored ? getPersistedString(value) : (String) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        // Without persistence the value would be lost on recreation, so it is wrapped around the
        // parent's state.
        final SavedState myState = new SavedState(superState);
        myState.value = getValue();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Any state this class did not create, including null, goes straight to the superclass.
        if ((state == null) || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // setValue also tries to persist, which has no effect here because SavedState is only
        // written for non-persistent preferences.
        setValue(myState.value);
    }

    private static class SavedState extends BaseSavedState {
        String value;

        /**
         * Reads in the same order writeToParcel writes: parent state first, then the value string.
         */
        public SavedState(final Parcel source) {
            super(source);
            value = source.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        /**
         * Parcelable needs this static CREATOR so the framework can rebuild SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }
}
