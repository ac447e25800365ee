package com.baidu.sapi2;

import android.content.Context;
import android.webkit.WebView;

/**
 * STAND-IN for the Baidu account SDK's sign-in page view.
 */
public class SapiWebView extends WebView {
    public SapiWebView(Context context) {
        super(context);
    }
}
