/*
 * Turns the current segment labels into child views and rebuilds them all whenever the style,
 * broad mode or segments change. rebuild removes every child, then adds one TextView per segment,
 * with an arrow ImageView before each one after the first. setCurrentPath splits a path into
 * labels, while setDisplayPaths takes labels as they are. While screenSwitching is set, the latest
 * labels wait in pendingPaths and are applied when switching ends. The listeners are read at tap
 * time, so setting them needs no rebuild.
 */
package com.manager.explorer.ui.addressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manager.explorer.ui.addressbar.style.AddressBarStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of the current location as a row of tappable segments with an arrow between them.
 * A tap (or long press) on a segment reports its position and the number of segments; the page
 * that set the segments knows which location each one stands for.
 */
public class AdvancedAddressBar extends LinearLayout {

    public interface OnAddressBarClickListener {
        void onAddressBarClick(View view, int position, int count);
    }

    public interface OnAddressBarLongClickListener {
        void onAddressBarLongClick(View view, int position, int count);
    }

    /**
     * The default style has no drawables and text colour 0, so segments show only the border and
     * the default text colour.
     */
    private AddressBarStyle style = new AddressBarStyle();
    private boolean broadMode = false;
    private boolean screenSwitching = false;
    /**
     * Never null once set, which lets rebuild read its length without a check.
     */
    private String[] paths = new String[0];
    /**
     * Only the latest set made during switching is kept; earlier ones are overwritten. Style and
     * broad-mode changes still rebuild at once, using the old segments.
     */
    private String[] pendingPaths;
    private OnAddressBarClickListener clickListener;
    private OnAddressBarLongClickListener longClickListener;

    public AdvancedAddressBar(Context context) {
        super(context);
        init();
    }

    public AdvancedAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setDrawableRes(AddressBarStyle style) {
        this.style = style;
        rebuild();
    }

    /**
     * In broad mode every segment shows its whole name; otherwise long names are cut short.
     */
    public void setIsBroadMode(boolean broadMode) {
        this.broadMode = broadMode;
        rebuild();
    }

    /**
     * While the window switches screens the bar keeps what it shows; segments set meanwhile are
     * shown once switching ends.
     */
    public void setIsScreenSwitching(boolean switching) {
        this.screenSwitching = switching;
        // pendingPaths is cleared before it is applied, and screenSwitching is already false, so
        // setDisplayPaths shows the segments directly instead of storing them again.
        if (!switching && pendingPaths != null) {
            String[] p = pendingPaths;
            pendingPaths = null;
            setDisplayPaths(p);
        }
    }

    /**
     * Shows the segments of a path: "/" for the root, then one per folder.
     */
    public void setCurrentPath(String path) {
        if (path == null) {
            // Empty varargs give an empty array, which clears the bar.
            setDisplayPaths();
            return;
        }
        List<String> segments = new ArrayList<String>();
        // Example: "/sdcard/DCIM" gives "/", "sdcard", "DCIM"; "a//b/" gives "a", "b", with no
        // root segment because the path is relative.
        if (path.startsWith("/")) {
            segments.add("/");
        }
        for (String part : path.split("/")) {
            // Skips the leading empty part that split makes for a leading slash, and the empty
            // parts between doubled slashes.
            if (!TextUtils.isEmpty(part)) {
                segments.add(part);
            }
        }
        setDisplayPaths(segments.toArray(new String[segments.size()]));
    }

    public void setDisplayPaths(String... paths) {
        if (screenSwitching) {
            pendingPaths = paths;
            return;
        }
        // A null array becomes an empty one, so rebuild shows no segments.
        this.paths = paths == null ? new String[0] : paths;
        rebuild();
    }

    public void setOnAddressBarClickListener(OnAddressBarClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnAddressBarLongClickListener(OnAddressBarLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Converts dp to pixels and drops the fraction: at density 1.5, 8 dp gives 12 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A Drawable keeps one callback and one state, so each segment gets its own mutable copy from
     * the constant state. Without a constant state, the same instance is shared.
     */
    private static Drawable copy(Drawable d) {
        if (d == null) {
            return null;
        }
        Drawable.ConstantState state = d.getConstantState();
        return state != null ? state.newDrawable().mutate() : d;
    }

    private Drawable segmentBackground() {
        StateListDrawable states = new StateListDrawable();
        Drawable pressed = copy(style.pressedBackground);
        if (pressed != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        Drawable normal = copy(style.background);
        if (style.showBorder) {
            GradientDrawable border = new GradientDrawable();
            // A 1 px black stroke at alpha 0x33, about 20% opacity.
            border.setStroke(1, 0x33000000);
            // With a background, the border is layered over it; without one, the border is used
            // alone.
            normal = normal == null ? border : new LayerDrawable(new Drawable[]{normal, border});
        }
        if (normal != null) {
            // The empty state set matches every state, and StateListDrawable uses the first match,
            // so it must come after the pressed state or pressing would never show.
            states.addState(new int[0], normal);
        }
        return states;
    }

    private void rebuild() {
        removeAllViews();
        // Captured for the listeners, so a tap reports the number of segments at build time: with
        // 3 segments, tapping the last one reports position 2 and count 3.
        final int count = paths.length;
        for (int i = 0; i < count; i++) {
            // n segments get n-1 arrows, and none at all when the style has no arrow.
            if (i > 0 && style.arrow != null) {
                ImageView arrow = new ImageView(getContext());
                arrow.setImageDrawable(copy(style.arrow));
                addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            TextView segment = new TextView(getContext());
            segment.setText(paths[i]);
            segment.setSingleLine(true);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(dp(8), 0, dp(8), 0);
            // Outside broad mode, a name wider than 120 dp is cut at the end with an ellipsis.
            if (!broadMode) {
                segment.setMaxWidth(dp(120));
                segment.setEllipsize(TextUtils.TruncateAt.END);
            }
            // 0 keeps the TextView's default colour.
            if (style.textColorRes != 0) {
                segment.setTextColor(getResources().getColor(style.textColorRes));
            }
            // A fresh StateListDrawable for each segment, so pressed states do not affect each
            // other.
            segment.setBackgroundDrawable(segmentBackground());
            final int position = i;
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAddressBarClick(v, position, count);
                    }
                }
            });
            segment.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onAddressBarLongClick(v, position, count);
                        // Consumes the long press only when a listener handles it; returning false
                        // lets the release also count as a click.
                        return true;
                    }
                    return false;
                }
            });
            // Segments fill the bar's height, with the style's margin on both sides.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.leftMargin = style.margin;
            lp.rightMargin = style.margin;
            addView(segment, lp);
        }
    }
}
