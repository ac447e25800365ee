package com.manager.explorer.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller around an address bar; pages call fullScroll(FOCUS_RIGHT) on it so the
 * deepest path segment stays in view.
 */
public class ESHorizontalScrollView extends HorizontalScrollView {

    public ESHorizontalScrollView(Context context) {
        super(context);
    }

    public ESHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
