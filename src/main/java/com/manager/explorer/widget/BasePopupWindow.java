package com.manager.explorer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * A popup of one window of the explorer, dropped below an anchor view: a title line above the
 * content a subclass builds in buildContent. index is the window the popup belongs to, tab its
 * name; location, when given, is where on screen the popup's top-left corner goes. full makes
 * the popup as wide as the screen.
 */
public abstract class BasePopupWindow {
    protected final Context context;
    protected final View anchor;
    protected final String tab;
    protected final Rect location;
    protected final boolean full;
    private final int index;
    private final LinearLayout container;
    private final TextView titleView;
    private final FrameLayout contentFrame;
    private PopupWindow window;

    public BasePopupWindow(Context context, View anchor, String tab, int index, Rect location, boolean full) {
        this.context = context;
        this.anchor = anchor;
        this.tab = tab;
        this.index = index;
        this.location = location;
        this.full = full;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xffffffff);
        titleView = new TextView(context);
        titleView.setId(R.id.popup_title);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(context.getResources().getColor(R.color.c_99000000));
        container.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame = new FrameLayout(context);
        container.addView(contentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buildContent();
    }

    /**
     * Builds the popup's content and hands it to setContent.
     */
    protected abstract void buildContent();

    /**
     * The popup's frame: the title line (R.id.popup_title) and the content.
     */
    protected View getContainer() {
        return container;
    }

    protected void setContent(View view, FrameLayout.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    /**
     * Brings the content up to date before the popup shows; the title line shows only when it
     * has a text.
     */
    public void updateContent() {
        titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Shows the popup with its content up to date, below the anchor or at location.
     */
    public void show() {
        updateContent();
        if (window == null) {
            int width = full ? ViewGroup.LayoutParams.MATCH_PARENT
                    : Math.max(anchor.getWidth(), context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
            window = new PopupWindow(container, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            window.setOutsideTouchable(true);
        }
        if (window.isShowing()) {
            return;
        }
        if (location != null) {
            window.showAtLocation(anchor, Gravity.TOP | Gravity.START, location.left, location.bottom);
        } else {
            window.showAsDropDown(anchor);
        }
    }

    /**
     * Takes the popup off the screen; show brings it back.
     */
    public void close() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Closes the popup for good.
     */
    public void destroy() {
        close();
        window = null;
        contentFrame.removeAllViews();
    }
}
