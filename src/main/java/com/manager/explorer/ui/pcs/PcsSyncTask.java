package com.manager.explorer.ui.pcs;

import android.content.Context;
import android.os.Handler;

import com.explorer.ex.stat.TokenManager;

import controlfile.StorageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs this install in to the net disk in temporary mode, without an account, on a thread of its
 * own. The handler gets message 1 with {token} on success, or message 2 with the server's message
 * (or null) on failure.
 */
public class PcsSyncTask {
    private final Context context;
    private Handler handler;

    public PcsSyncTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_id", TokenManager.getToken(context));
                org.json.JSONObject answer = StorageInfo.call("pcs_temp_login", params);
                String token = answer == null ? null : answer.optString("token", null);
                if (handler == null) {
                    return;
                }
                if (token != null) {
                    PcsAccountManager.getInstance().setCurrentUser(answer.optString("user", "pcs_temp_mode"));
                    handler.obtainMessage(1, new String[]{token}).sendToTarget();
                } else {
                    handler.obtainMessage(2, answer == null ? null : answer.optString("message", null)).sendToTarget();
                }
            }
        }).start();
    }
}
