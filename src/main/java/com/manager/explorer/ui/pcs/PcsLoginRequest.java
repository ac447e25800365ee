package com.manager.explorer.ui.pcs;

import android.content.Context;

import com.explorer.ex.stat.TokenManager;

import controlfile.StorageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in to the net disk (PCS) through the app's server.
 */
public class PcsLoginRequest {

    /**
     * Sends the credential ("login:" plus the encoded account) and returns the session token, or
     * null when the sign-in fails. A silent sign-in does not change the running session's user.
     */
    public static String login(Context context, String credential, boolean silent, String accountName, String source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_id", TokenManager.getToken(context));
        params.put("credential", credential);
        if (accountName != null) {
            params.put("account", accountName);
        }
        if (source != null) {
            params.put("source", source);
        }
        org.json.JSONObject answer = StorageInfo.call("pcs_login", params);
        if (answer == null) {
            return null;
        }
        String token = answer.optString("token", null);
        if (token != null && !silent) {
            PcsAccountManager.getInstance().setCurrentUser(answer.optString("user", accountName));
        }
        return token;
    }
}
