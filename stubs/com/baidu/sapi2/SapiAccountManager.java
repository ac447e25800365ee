package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * STAND-IN for the Baidu account SDK's session keeper. The session lives in the "sapi_session"
 * preferences of the running application; this stand-in signs nobody in, so a session is
 * there only when a test writes one.
 */
public class SapiAccountManager {
    private static SapiAccountManager instance;
    private final SapiConfiguration configuration = new SapiConfiguration("", "");

    public static synchronized SapiAccountManager getInstance() {
        if (instance == null) {
            instance = new SapiAccountManager();
        }
        return instance;
    }

    /**
     * The SDK's set-up; present, so the SDK counts as available.
     */
    public SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    /**
     * The signed-in account, or null when there is none.
     */
    public SapiAccount getSession() {
        Context context = FileExplorerApplication.getContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("sapi_session", Context.MODE_PRIVATE);
        String bduss = prefs.getString("bduss", null);
        if (bduss == null) {
            return null;
        }
        SapiAccount account = new SapiAccount();
        account.bduss = bduss;
        account.uid = prefs.getString("uid", null);
        account.username = prefs.getString("username", null);
        account.email = prefs.getString("email", null);
        return account;
    }
}
