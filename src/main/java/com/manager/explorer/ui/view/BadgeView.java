/*
 * A TextView that draws its own red oval background with white, centred text and is at least 16 dp
 * square. setBadgeCount stores the count, shows it with a cap of 99+, and hides the view for any
 * count of 0 or below.
 */
package com.manager.explorer.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red count bubble; it hides itself while the count is 0.
 */
public class BadgeView extends TextView {
    private int badgeCount;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xffe53935);
        setBackgroundDrawable(bg);
        setTextColor(0xffffffff);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        // Turns 16 dp into pixels with the screen density; for example, a density of 2.0 gives a
        // 32 px minimum.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        // Only the text is capped: a count of 150 shows 99+, but getBadgeCount still returns 150.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public Integer getBadgeCount() {
        return badgeCount;
    }
}
