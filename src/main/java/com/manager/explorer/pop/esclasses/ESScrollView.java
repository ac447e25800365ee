package com.manager.explorer.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that tells whether it is at the top, at the bottom or in between, so panels can
 * show markers where more content lies.
 */
public class ESScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrolledToTop();

        void onScrolling();

        void onScrolledToBottom();
    }

    private OnScrollListener scrollListener;

    public ESScrollView(Context context) {
        super(context);
    }

    public ESScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getView() {
        return this;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyPosition();
    }

    private void notifyPosition() {
        if (scrollListener == null) {
            return;
        }
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        int bottom = child == null ? 0 : child.getHeight() - getHeight();
        if (getScrollY() <= 0) {
            scrollListener.onScrolledToTop();
        } else if (getScrollY() >= bottom) {
            scrollListener.onScrolledToBottom();
        } else {
            scrollListener.onScrolling();
        }
    }

    /**
     * Scrolls back to the top once the panel's new content is laid out.
     */
    public static void refresh(final ESScrollView scrollView, View panel) {
        if (scrollView == null) {
            return;
        }
        if (panel != null) {
            panel.requestLayout();
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }
}
