/*
 * Hosts the message box's web page: it loads the "url" extra into a WebView and exposes
 * MessageBoxJavaScriptInterface to the page as "messagebox". LinkWebViewClient keeps links on the
 * starting host inside the view and hands other links and mailto to external apps.
 * MessageBoxWebChromeClient drives the title and progress bar and starts an image chooser for the
 * page's file inputs. The chooser's result is returned through onActivityResult to the pending
 * callback. With "back_home", leaving the page opens the home screen.
 */
package com.manager.explorer.pop.app.messagebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.explorer.ex.stat.TokenManager;
import com.explorer.ex.stat.UrlSuffixUtil;
import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.ESWebView;
import com.manager.explorer.pop.utils.WindowUtils;
import com.manager.explorer.pop.view.FileExplorerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView titleView;
    private ESWebView webView;

    /**
     * The starting address. Its host decides which links stay inside the WebView.
     */
    private String url;
    /**
     * Taken from the "back_home" extra. When true, the close button and a back press with no web
     * history both open FileExplorerActivity before finishing.
     */
    private boolean backToHome;
    private boolean loadFailed = false;//跳转失败说明页标识符
    private boolean pageLoaded = false;

    private long startTime;

    /**
     * Holds the page's pending file-input callback until onActivityResult answers it. While it is
     * non-null, new chooser requests are ignored.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Set each time a camera intent is built, so it always names the file of the latest chooser.
     */
    private String photoPath;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = SystemClock.currentThreadTimeMillis();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Without an address, the activity finishes before any view is set up.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        backToHome = intent.getBooleanExtra("back_home", false);

        setContentView(R.layout.message_box_web_activity);
        WindowUtils.applyWindowStyle(this);

        titleView = (TextView) findViewById(R.id.top_middle);

        webView = (ESWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.process_bar);

        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backToHome) {
                    Intent intent = new Intent(WebActivity.this, FileExplorerActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the failure flag before reloading, so the progress callbacks treat the
                // new load as a fresh one.
                loadFailed = false;
                startTime = SystemClock.currentThreadTimeMillis();
                webView.reload();
            }
        });
        //去掉没用的js接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // Page scripts call the bridge methods through the name "messagebox".
        webView.addJavascriptInterface(new MessageBoxJavaScriptInterface(this), "messagebox");
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new MessageBoxWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Disables saving of form data and passwords, disables zoom, and bypasses the HTTP cache,
        // so each load fetches fresh content.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);

        //clear cache
        webView.clearView();
        // Clears the view and the cache, including disk files, before the first load, which
        // matches the no-cache mode set above.
        webView.clearCache(true);

        // For the two survey hosts, the request carries a Referer built from a fixed base plus the
        // user token and the URL suffix.
        if (url.contains("wenjuan.baidu.com") || url.contains("dosurvey.baidu.com")) {
            StringBuffer referer = new StringBuffer("http://www.baidu.com/jump.html");
            referer.append("&_token=").append(TokenManager.getToken(this))
                    .append("&").append(UrlSuffixUtil.getUrlSuffix(this));
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", referer.toString());
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result counts only when it is RESULT_OK. A cancel or empty data leaves uri null.
        Uri uri = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
        // Request code 1 is the chooser started by openFileChooser.
        if (requestCode == 1) {
            //camera return null
            if (uri == null && resultCode == Activity.RESULT_OK && photoPath != null) {
                // A camera that writes to EXTRA_OUTPUT may return no data. In that case the saved
                // photoPath file is used, and the media scanner is told about it.
                File file = new File(photoPath);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }
            // The callback is answered even with null, so the page's input is released. It is then
            // cleared, so a later chooser can open.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Intent createImageChooserIntent() {
        Intent selectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        selectionIntent.setType("image/*");

        // Building the camera intent also sets photoPath, which onActivityResult falls back to.
        Intent cameraIntent = createCameraIntent();
        Intent localIntent = createChooserIntent(cameraIntent);
        // The chooser shows the gallery picker as its main choice and lists the camera among its
        // initial options.
        localIntent.putExtra(Intent.EXTRA_INTENT, selectionIntent);
        return localIntent;
    }

    private Intent createChooserIntent(Intent... extraIntents) {
        Intent localIntent = new Intent(Intent.ACTION_CHOOSER);
        localIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        localIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.messagebox_webview_file_choose));
        return localIntent;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dir = new File(path.getAbsolutePath() + File.separator + "messagebox-photos");
        dir.mkdirs();
        // The file name is the current time in milliseconds under DCIM/messagebox-photos, for
        // example 1700000000000.jpg.
        photoPath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        return cameraIntent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page's history. Only when the history is empty does it
        // leave the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && backToHome) {
            Intent intent = new Intent(WebActivity.this, FileExplorerActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent before it is destroyed. onCreate can finish early
        // with webView still null, which is why it is checked.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class LinkWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startTime = SystemClock.currentThreadTimeMillis();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            loadFailed = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links open a send-mail intent. If no app handles it, the exception is
            // swallowed. The page is then reloaded, and the link is not followed.
            if (url.startsWith("mailto:")) {
                com.manager.explorer.pop.app.messagebox.WebActivity activity = com.manager.explorer.pop.app.messagebox.WebActivity.this;
                MailTo mt = MailTo.parse(url);
                Intent intent = buildMailIntent(mt.getTo(), mt.getSubject(), mt.getBody(),
                        mt.getCc());
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
                view.reload();
                return true;
            }
            Uri target = Uri.parse(url);
            // Hosts are compared case-insensitively. For example, a start host A with a link to
            // host A loads in place, while a link to host B opens in an external app. If the
            // starting address has no host, every link goes out.
            String host = Uri.parse(WebActivity.this.url).getHost();
            if (host == null || !host.equalsIgnoreCase(target.getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (Exception e) {
                }
                return true;
            }
            // Same-host links are loaded by the WebView itself, with the starting address sent as
            // Referer.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", WebActivity.this.url);
            view.loadUrl(url, extraHeaders);
            return true;
        }

        private Intent buildMailIntent(String recipeintAddr, String subject, String content, String cc) {
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipeintAddr});
            mailIntent.putExtra(Intent.EXTRA_TEXT, content);
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // EXTRA_CC is put as null when the mailto has no cc. The message/rfc822 type limits
            // the handlers to mail apps.
            mailIntent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
            mailIntent.setType("message/rfc822");
            return mailIntent;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Marks the load as failed, so onProgressChanged skips its final step and stops
            // loading.
            loadFailed = true;
            if (webView != null) {
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                }
            }
        }
    }

    private class MessageBoxWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown again on any progress, so each new load makes it visible.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // For example, with a max of 100, progress 5 shows 10, and progress 45 shows 45.
            if (newProgress < 10) {
                progressBar.setProgress(progressBar.getMax() / 10);
            } else if (newProgress < 100) {
                progressBar.setProgress(progressBar.getMax() * newProgress / 100);
            } else {
                progressBar.setVisibility(View.GONE);
                // At 100% the bar hides. pageLoaded is set here only once, and a failed or
                // already-loaded page returns before super is called.
                if (loadFailed || pageLoaded) {
                    return;
                }
                pageLoaded = true;
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * These overloads are not overrides. They match the file-input callbacks that older
         * WebView versions look up by signature, and all of them funnel into this method.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // A second request while one is pending is dropped, and its callback is never
            // answered.
            if (filePathCallback != null) {
                return;
            }
            filePathCallback = valueCallback;

            Intent localIntent = createImageChooserIntent();
            startActivityForResult(localIntent, 1);
        }

        /**
         * The extra string arguments are ignored, and every variant opens the same image chooser.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String paramString) {
            openFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> paramValueCallback, String paramString1, String paramString2) {
            openFileChooser(paramValueCallback, paramString1);
        }
    }
}
