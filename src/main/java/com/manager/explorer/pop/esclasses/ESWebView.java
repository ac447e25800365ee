package com.manager.explorer.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view; pages open with the screen's background until they have loaded.
 */
public class ESWebView extends WebView {
    public ESWebView(Context context) {
        super(context);
    }

    public ESWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
