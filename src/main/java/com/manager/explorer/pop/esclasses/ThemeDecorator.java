package com.manager.explorer.pop.esclasses;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.BaseController;

/**
 * Restyles a freshly inflated view tree for the current theme: text takes the theme's content
 * colour. The default theme's look is the layouts' own, so nothing changes then.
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
