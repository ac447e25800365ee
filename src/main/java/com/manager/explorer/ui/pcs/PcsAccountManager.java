package com.manager.explorer.ui.pcs;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * The net disk (PCS) session of this application run: how the user signed in (1 with an account,
 * 2 in temporary mode), the session token, and the login dialog waiting for an activity result.
 */
public class PcsAccountManager {
    private static PcsAccountManager instance;
    private static Context instanceApp;

    private int loginType = 0;
    private String token;
    private String currentUser;
    private PcsSocialLoginDialog activeLoginDialog;

    public static synchronized PcsAccountManager getInstance() {
        Context app = FileExplorerApplication.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new PcsAccountManager();
            instanceApp = app;
        }
        return instance;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    /**
     * The name the session was signed in under, or null.
     */
    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String user) {
        this.currentUser = user;
    }

    public void setActiveLoginDialog(PcsSocialLoginDialog dialog) {
        this.activeLoginDialog = dialog;
    }

    public PcsSocialLoginDialog getActiveLoginDialog() {
        return activeLoginDialog;
    }
}
