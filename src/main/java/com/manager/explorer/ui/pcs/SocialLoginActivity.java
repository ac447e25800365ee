/*
 * Activity that shows one social provider's sign-in in a SapiWebView, chosen by the social_type
 * extra; each of its callbacks ends the activity, and the auth listener sets the result that
 * PcsSocialLoginDialog reads.
 */
package com.manager.explorer.ui.pcs;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.enums.SocialType;
import com.velvatra.exfile.explorer.exmanager.R;

public class SocialLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        setUp();
    }

    protected void setUp() {
        // The callbacks are attached before loadSocialLogin starts the page.
        SapiWebView webView = (SapiWebView) findViewById(R.id.sapi_webview);
        webView.setOnBackCallback(new SocialLoginBackCallback(this, webView));
        webView.setOnFinishCallback(new SocialLoginFinishCallback(this));
        webView.setAuthorizationListener(new SocialLoginAuthListener(this));
        webView.loadSocialLogin((SocialType) getIntent().getSerializableExtra("social_type"));
    }

}
