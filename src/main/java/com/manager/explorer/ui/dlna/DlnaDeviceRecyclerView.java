/*
 * RecyclerView that can stop a registered parent view group from intercepting its touch events.
 */
package com.manager.explorer.ui.dlna;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class DlnaDeviceRecyclerView extends RecyclerView {

    private ViewGroup interceptParent;

    public DlnaDeviceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptParentView(ViewGroup viewGroup) {
        this.interceptParent = viewGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every dispatched event, so the parent stays blocked for the whole gesture; with
        // no parent set, events pass through unchanged.
        if (interceptParent != null) {
            interceptParent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
