/*
 * Shows the privacy statement in a web view and closes the screen when the back key goes down. The
 * page is either a bundled asset or an online page chosen by language. It is loaded once, in
 * onCreate, after the view is configured, and loadPage clears history and cache before loading so
 * an older copy is not shown.
 */
package com.manager.explorer.pop.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity3;
import com.manager.explorer.pop.esclasses.ESWebView;
import com.manager.explorer.pop.utils.FeatureChecker;

import controlfile.DeviceCheck;

public class PrivacyActivity extends BaseActivity3
{
    private ESWebView webView;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.privacy_statement);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.privacy_page);
        this.webView = (ESWebView) findViewById(R.id.privacy);
        this.webView.setFocusableInTouchMode(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is on for this page, so these named bridges are removed from what the page's
        // scripts can reach.
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                return super.shouldOverrideUrlLoading(webView, str);
            }
        });
        // Chinese locales get the cn page and all others get the en page.
        String onlineUrl = FeatureChecker.isChinese() ? "http://www.privacy-host.example/privacyStatement/cn/index.htm" : "http://www.privacy-host.example/privacyStatement/en/index.htm";
        // The bundled page is used instead of the online one when the check passes
        loadPage(DeviceCheck.isEsDevice(this) ? "file:///android_asset/es_privacy_content.html" : onlineUrl);
    }

    
   
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Always returns true, and onCreate ignores the result.
     */
    private boolean loadPage(String str) {
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.loadUrl(str);
        return true;
    }
    
      @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Close on back key press (KEYCODE_BACK, ACTION_DOWN)
        if (i != 4 || keyEvent.getAction() != 0) {
            // Other keys, and other actions of the back key, are reported as not handled without
            // calling the base implementation.
            return false;
        }
        finish();
        return true;
    }
    
    }
