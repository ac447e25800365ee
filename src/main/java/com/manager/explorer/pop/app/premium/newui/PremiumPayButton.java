/*
 * A pay button built from a layout with one TextView, styled from XML attributes for text, colour,
 * size, an optional leading icon and one of two background themes. setPlusMode switches the theme
 * at runtime, and setText replaces the label.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.StyleableAttrs;
import com.manager.explorer.pop.utils.DeviceUtil;

public class PremiumPayButton extends FrameLayout {
    private TextView textView;
    private int textColor;
    private float textSize;
    private View buttonLayout;
    private CharSequence text;

    public PremiumPayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumPayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.new_premium_pay_button, this);
        textView = findViewById(R.id.tv);
        buttonLayout = findViewById(R.id.button_layout);

        // Attribute indices: 0 icon, 1 plus theme (default true), 2 text, 3 colour, 4 size in
        // pixels, defaulting to 17 dp.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.AttrIds.PremiumButton);
        Drawable icon;
        textColor = typedArray.getColor(3, 0xff6b5331);
        textSize = typedArray.getDimensionPixelSize(4, DeviceUtil.dpToPx(17));
        text = typedArray.getText(2);
        boolean isPlusTheme = typedArray.getBoolean(1, true);
        icon = typedArray.getDrawable(0);
        typedArray.recycle();
        // Pixel units because getDimensionPixelSize has already converted the value.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setText(text);
        if (icon != null) {
            int drawbleMaxHeightPx = (int) ((textView.getPaint().getFontMetrics().bottom - textView.getPaint().getFontMetrics().top) * 0.85);
            int heightWidthRatio = drawbleMaxHeightPx / icon.getIntrinsicWidth();
            icon.getIntrinsicHeight();
            // The icon is drawn at its intrinsic size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            // The first of three leading spaces is replaced by the icon, leaving two spaces
            // between icon and text.
            SpannableString spannableString = new SpannableString("   " + text);
            spannableString.setSpan(new DrawableSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
        // Each theme sets both the outer shade background and the inner button background.
        if (isPlusTheme) {
            setBackgroundResource(R.drawable.shade_premium_plus_pay_bt);
            buttonLayout.setBackgroundResource(R.drawable.premium_plus_pay_button);
        } else {
            setBackgroundResource(R.drawable.shade_premium_pay_bt);
            buttonLayout.setBackgroundResource(R.drawable.premium_pay_button_bg);
        }

    }


    public void setPlusMode(boolean isPlusMode) {
        if (isPlusMode) {
            setBackgroundResource(R.drawable.shade_premium_plus_pay_bt);
            buttonLayout.setBackgroundResource(R.drawable.premium_plus_pay_button);
        } else {
            buttonLayout.setBackgroundResource(R.drawable.premium_pay_button_bg);
            setBackgroundResource(R.drawable.shade_premium_pay_bt);
        }
    }

    /**
     * Replaces the whole label, so any icon span set in init is lost.
     */
    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
