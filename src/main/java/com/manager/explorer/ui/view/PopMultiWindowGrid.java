/*
 * Builds one switcher cell in code as a horizontal row: an icon, a title that takes the width left
 * over, and a close icon, all sized in dp. Taps only reach the outside if setHandler was called
 * first, and they carry whatever position was last set with setPosition. setCurrentPage looks up
 * the tab at that position through the explorer activity's tab manager and restyles the cell from
 * it. If the activity or the tab is missing, the cell keeps its previous look.
 */
package com.manager.explorer.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.ExplorerTab;

/**
 * One cell of the window switcher: the icon and title of the window at its position, with a close
 * mark. A tap sends what 1 and a tap on the mark what 2 to the handler, with the position in arg1.
 */
public class PopMultiWindowGrid extends LinearLayout {
    private Handler handler;
    private int position;
    private final ImageView iconView;
    private final TextView titleView;
    private final ImageView closeView;

    public PopMultiWindowGrid(Context context) {
        this(context, null);
    }

    public PopMultiWindowGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 dp to pixels, and the int cast drops any fraction: at density 1.5 this is 12
        // px, and at density 2.75 it is 22 px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setFocusable(true);
        iconView = new ImageView(context);
        // The icon and close icon are both 24 dp square; at density 3 that is 72 px.
        int icon = (int) (24 * getResources().getDisplayMetrics().density);
        addView(iconView, new LayoutParams(icon, icon));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setPadding(pad, 0, pad, 0);
        // A width of 0 with weight 1 gives the title all the space between the two fixed-size
        // icons, and setSingleLine keeps every cell the same height.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.icon_close24);
        addView(closeView, new LayoutParams(icon, icon));
        // The close icon has its own listener, so a tap on it is consumed there and sends only
        // what 2, not also what 1.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(1);
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(2);
            }
        });
    }

    /**
     * Reads position when the tap happens, so a cell reused for another slot reports the slot it
     * was last given.
     */
    private void send(int what) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Shows the window at this cell's position and frames it when it is the current one. The home
     * window cannot be closed, so it has no close mark.
     */
    public void setCurrentPage(int current) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        // getTab is only reached when the activity exists; otherwise tab stays null and the early
        // return below skips restyling.
        ExplorerTab tab = explorer == null ? null : explorer.getTabManager().getTab(position);
        if (tab == null) {
            return;
        }
        iconView.setImageDrawable(tab.getIcon(getContext()));
        titleView.setText(tab.getTitle(getContext()));
        titleView.setTextColor(getResources().getColor(R.color.toolbar_text));
        // INVISIBLE rather than GONE keeps the close icon's space, so the home cell's title gets
        // the same width as the others.
        closeView.setVisibility(tab.isHome() ? INVISIBLE : VISIBLE);
        // A new background is built on every call. The frame stroke is 3 px for the current cell
        // and 1 px otherwise, in raw pixels rather than dp; the corner radius is 6 dp.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        bg.setColor(0xfff5f5f5);
        bg.setStroke(position == current ? 3 : 1, position == current
                ? getResources().getColor(R.color.multi_window_tab_indicator_selected)
                : getResources().getColor(R.color.multi_window_tab_indicator_normal));
        setBackgroundDrawable(bg);
    }
}
