package com.manager.explorer.pop;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Attribute sets read by the app's custom views (see values/attrs_p.xml for their order).
 */
public final class StyleableAttrs {

    public static final class AttrIds {
        /** 0 icon, 1 plus theme, 2 text, 3 text colour, 4 text size. */
        public static final int[] PremiumButton = R.styleable.PremiumButton;
        /** 0 title, 1 message, 2 current indicator, 3 normal indicator, 4 desc colour. */
        public static final int[] PremiumBannerView = R.styleable.PremiumBannerView;
    }
}
