package com.manager.explorer.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list whose fling speed is scaled, so a flick travels less far.
 */
public class FlingChangeRecyclerView extends RecyclerView {
    private double flingScale = 1.0;

    public FlingChangeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingScale(double scale) {
        this.flingScale = scale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }
}
