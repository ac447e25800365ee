package com.manager.explorer.ui.pcs;

import android.app.Activity;
import android.os.Bundle;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Hosts the SAPI web view layout; the auth listener sets its result and closes it.
 */
public class SocialLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
    }

    protected void setUp() {

    }

}
