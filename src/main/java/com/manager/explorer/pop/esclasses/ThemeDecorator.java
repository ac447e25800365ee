package com.manager.explorer.pop.esclasses;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.ui.theme.ThemeManager;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.BaseController;

/**
 * Restyles a freshly inflated view tree for the current theme: text takes the theme's content
 * colour and views in the window colour take the theme's window colour. The default theme's look
 * is the layouts' own, so nothing changes then.
 */
public class ThemeDecorator {
    /**
     * The controller is the screen whose views are restyled; the theme itself is app-wide.
     */
    public ThemeDecorator(BaseController controller) {
    }

    public void apply(int layoutId, View view) {
        ThemeManager manager = ThemeManager.getInstance();
        if (view == null || manager.isDefaultTheme()) {
            return;
        }
        applyTextColor(view, manager.getContentTextColor());
        int plain = view.getResources().getColor(R.color.window_bg);
        int themed = manager.getColor2(R.color.window_bg);
        if (plain != themed) {
            applyWindowColor(view, plain, themed);
        }
    }

    private void applyWindowColor(View view, int plain, int themed) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == plain) {
            view.setBackgroundColor(themed);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyWindowColor(group.getChildAt(i), plain, themed);
            }
        }
    }

    private void applyTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }
}
