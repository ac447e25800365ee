package com.manager.explorer.ui.addressbar.style;

import android.graphics.drawable.Drawable;

/**
 * How an address bar draws its path segments: backgrounds, text colour, the arrow between
 * segments, and border and margin.
 */
public class AddressBarStyle {
    public Drawable background;
    public Drawable pressedBackground;
    public int textColorRes;
    public boolean showBorder = true;
    public int margin;
    public Drawable arrow;
}
