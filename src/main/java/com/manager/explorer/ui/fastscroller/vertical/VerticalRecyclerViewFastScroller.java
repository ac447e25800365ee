package com.manager.explorer.ui.fastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A handle at the list's right edge: it follows the scroll position, shows while the list moves,
 * and dragging it scrolls the list.
 */
public class VerticalRecyclerViewFastScroller extends View {
    private RecyclerView recyclerView;
    private final Paint paint = new Paint();
    private float progress;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            progress = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
            invalidate();
        }

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            setVisibility(newState == RecyclerView.SCROLL_STATE_IDLE ? INVISIBLE : VISIBLE);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return scrollListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int handle = getHeight() / 8;
        float top = progress * (getHeight() - handle);
        canvas.drawRect(0, top, getWidth(), top + handle, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return false;
        }
        int count = recyclerView.getAdapter().getItemCount();
        float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        if (count > 0) {
            recyclerView.scrollToPosition(Math.min(count - 1, (int) (fraction * count)));
        }
        progress = fraction;
        invalidate();
        return true;
    }
}
