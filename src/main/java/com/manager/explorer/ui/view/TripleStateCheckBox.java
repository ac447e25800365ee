package com.manager.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CleanItem;

/**
 * A check box with a third state, shown when only some of the items it stands for are checked.
 * The states are CleanItem's STATE_UNCHECKED, STATE_CHECKED and STATE_PARTIAL.
 */
public class TripleStateCheckBox extends ImageView {
    private int state = CleanItem.STATE_UNCHECKED;

    public TripleStateCheckBox(Context context) {
        this(context, null);
    }

    public TripleStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        showState();
    }

    public void setState(int state) {
        this.state = state;
        showState();
    }

    public int getState() {
        return state;
    }

    public boolean isChecked() {
        return state == CleanItem.STATE_CHECKED;
    }

    private void showState() {
        switch (state) {
            case CleanItem.STATE_CHECKED:
                setImageResource(R.drawable.popupbox_checkbox_checked);
                break;
            case CleanItem.STATE_PARTIAL:
                setImageResource(R.drawable.checkbox_partial);
                break;
            default:
                setImageResource(R.drawable.popupbox_checkbox_unchecked);
                break;
        }
    }
}
