package com.manager.explorer.pop.utils;

import com.manager.explorer.pop.esclasses.LocaleHelper;

public class FeatureChecker {

    /**
     * True when the app shows Chinese, by the in-app language or else the system's.
     */
    public static boolean isChinese() {
        String language = LocaleHelper.getLanguage2();
        return "zh".equals(language) || "cn".equals(language) || "tw".equals(language);
    }
}
