/*
 * Shows one web page in a WebView under a toolbar, with a progress overlay that switches between
 * loading, error and content. onCreate inflates the layout and sets up the WebView and its client
 * in initWebView. readIntent then takes the URL and the video flag from the launching Intent and
 * loads the page. The client callbacks drive the shared overlay: a page start shows the loading
 * text, an error shows the error text and hides the WebView, and a finish without error sets the
 * title and reveals the page. The static start methods build the Intent that readIntent expects.
 */
package com.manager.explorer.pop.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ESWebView;

import controlfile.BaseActivity;
import controlfile.MenuEntry;

import java.net.URLDecoder;
import java.util.List;

public class BaseWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys shared by start() and readIntent(); the video flag travels as the string
     * "true" or "false", not as a boolean extra.
     */
    public static String EXTRA_URL = "url";
    public static String EXTRA_IS_SHOW_VIDEO = "is_show_video";
    private ESWebView webView;
    private View progressView;
    private ProgressBar progressBar;
    private TextView progressTextView;
    private String url;
    /**
     * Set once in readIntent; showContent checks it every time a page finishes without error.
     */
    private boolean showVideo = false;

    @Override
    protected ActionBar setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeManager().getColor2(R.color.main_titlebar_text));
        return getSupportActionBar();
    }

    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_web_view);
        initWebView();
        readIntent();
        setTitle("");
    }

    private void initWebView() {
        webView = (ESWebView) findViewById(R.id.base_web_view_WebView);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Removes three named JavaScript interfaces from the WebView, so page scripts cannot call
        // objects under those names.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.setWebViewClient(new WebViewClient() {
            // Per-page error flag: reset when a page starts, set on a load error, and read on
            // finish so a failed page keeps the error overlay.
            private boolean hasError = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this same WebView, which builds the history that
                // onKeyDown walks back through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load; skipping it then keeps the error
                // text visible and the WebView hidden.
                if (!hasError) {
                    setTitle(view.getTitle());
                    showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                showError();
            }
        });
        progressView = findViewById(R.id.base_web_view_progress_view);
        progressBar = (ProgressBar) findViewById(R.id.base_web_view_progress_bar);
        progressTextView = (TextView) findViewById(R.id.base_web_view_progress_tv);
    }

    private void readIntent() {
        // Decoded with URLDecoder's one-argument form, so "a%20b" and "a+b" both become "a b"; the
        // decoded value stays in url for the refresh entry.
        url = getIntent().getStringExtra(EXTRA_URL);
        url = URLDecoder.decode(url);
        // Only the exact string "true", as written by start(true), turns on video mode; a missing
        // extra or any other value leaves it off.
        if ("true".equals(getIntent().getStringExtra(EXTRA_IS_SHOW_VIDEO))) {
            showVideo = true;
            // Video mode forces landscape, requesting it only when it is not already set.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        loadUrl(url);
    }

    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        progressTextView.setText(getString(R.string.progress_loading));
    }

    private void showError() {
        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.VISIBLE);
        progressTextView.setText(R.string.upgrade_net_error);
        // The WebView stays hidden until a later page finishes without error and showContent makes
        // it visible again.
        webView.setVisibility(View.GONE);
    }

    private void showContent() {
        if (showVideo) {
            // Video pages are shown fullscreen without the action bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The action bar is hidden only in video mode, and only if the activity has one.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        webView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean loadUrl(final String url) {
        showLoading();
        // Every explicit load, including a refresh, first clears the back/forward history and the
        // cache; true also removes the cached files on disk.
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(url);
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back steps through the WebView's history first and finishes the activity only when there
        // is no earlier page; both cases consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }

            return true;
        }
        return false;
    }

    @Override
    protected void populateMenu(final List<MenuEntry> mutable) {
        mutable.add(new MenuEntry(R.drawable.toolbar_refresh, R.string.action_refresh)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Refresh reloads the URL from the launching Intent, not the page the user
                        // has since navigated to.
                        loadUrl(url);
                        return false;
                    }
                }));
    }

    /**
     * Opens the page without video mode.
     */
    public static void start(Context context, String url) {
        start(context, url, false);
    }

    public static void start(Context context, String url, boolean isShowVideo) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Read back as a string in readIntent()
        intent.putExtra(EXTRA_IS_SHOW_VIDEO, String.valueOf(isShowVideo));
        context.startActivity(intent);
    }
}
