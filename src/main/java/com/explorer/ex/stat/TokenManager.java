package com.explorer.ex.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install's own id: made once, kept in the "stat" preferences, and sent with requests to the
 * app's server so it can tell installs apart.
 */
public class TokenManager {
    private static final String PREFS = "stat";
    private static final String KEY_TOKEN = "install_token";

    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
