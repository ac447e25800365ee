/*
 * Runs a cloud-drive sign-in in a WebView with JavaScript enabled. Every navigation and page start
 * goes through checkDone. It waits for the done URL, takes its code, and hands the code to a
 * background task that exchanges it for an account, stores the drive in AppSettings and returns
 * its path. Any missing input or failed step goes through fail, which shows a toast and finishes
 * the activity with RESULT_CANCELED.
 */
package com.manager.explorer.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.util.PathUtils;

import controlfile.StorageInfo;

/**
 * Adds a cloud drive through its web sign-in page. The page comes from the app's server
 * ("<server>/oauth/<nettype>"); when the sign-in ends the server sends the browser to
 * "<server>/oauth/done?code=...", the code is traded for the drive's account, the drive is saved
 * as a net disk and its path goes back as the "path" extra of the result.
 */
public class CreateOAuthNetDisk extends Activity {
    protected String netType;
    private String server;
    private WebView webView;
    private boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netType = getIntent().getStringExtra("nettype");
        server = StorageInfo.getServerUrl();
        // Without a drive type or a server there is no page to load, so the activity ends
        // cancelled before any WebView is made; onDestroy then finds webView null and skips it.
        if (netType == null || server == null) {
            fail();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for the done URL stops the WebView from loading it; every other
                // URL loads as usual.
                return checkDone(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Also checked on page start, so the done URL is caught even when it loads without
                // shouldOverrideUrlLoading being asked; the finishing flag makes this second check
                // a no-op.
                checkDone(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(getSignInUrl());
    }

    /**
     * The sign-in page of this drive type.
     */
    protected String getSignInUrl() {
        // The drive type is URL-encoded, so characters such as a slash cannot add path segments.
        return server + "/oauth/" + Uri.encode(netType);
    }

    private boolean checkDone(String url) {
        if (finishing || url == null || !url.startsWith(server + "/oauth/done")) {
            return false;
        }
        // Set before anything else, so any later callback returns false at once and the code is
        // exchanged only once.
        finishing = true;
        final String code = Uri.parse(url).getQueryParameter("code");
        if (code == null) {
            fail();
            return true;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread; a null account means the exchange failed, and
                // onPostExecute then reports it through fail.
                String account = StorageInfo.authorize(netType, code);
                if (account == null) {
                    return null;
                }
                // Both settings calls store the account under this path, and it is also the value
                // returned to the caller.
                String path = PathUtils.buildNetPath(netType, account, "fake", "/");
                AppSettings.getInstance().addNetDisk(path, account);
                AppSettings.getInstance().saveNetDiskAccount(path, account);
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                if (path == null) {
                    fail();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("path", path);
                setResult(RESULT_OK, result);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    private void fail() {
        // Finishes the activity, so every caller returns right after calling it.
        ToastHelper.show(this, getString(R.string.netdisk_auth_failed), Toast.LENGTH_LONG);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
