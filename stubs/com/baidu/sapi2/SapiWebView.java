package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;

/**
 * STAND-IN for the Baidu account SDK's sign-in page view. It shows no page: a sign-in succeeds
 * only when a session is already kept (see SapiAccountManager), otherwise the user can only go
 * back.
 */
public class SapiWebView extends WebView {

    /** Told when the sign-in page has nothing more to show. */
    public interface OnFinishCallback {
        void onFinish();
    }

    /** Told when the user goes back from the sign-in page. */
    public interface OnBackCallback {
        void onBack();
    }

    private OnFinishCallback finishCallback;
    private OnBackCallback backCallback;
    private AuthorizationListener authorizationListener;
    private Handler socialLoginHandler;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        finishCallback = callback;
    }

    public void setOnBackCallback(OnBackCallback callback) {
        backCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        authorizationListener = listener;
    }

    /**
     * The handler told (message what = the social type) when the user picks another site's
     * account on the page.
     */
    public void setSocialLoginHandler(Handler handler) {
        socialLoginHandler = handler;
    }

    /**
     * Opens the sign-in page; a kept session signs in at once.
     */
    public void loadLogin() {
        if (SapiAccountManager.getInstance().getSession() != null && authorizationListener != null) {
            authorizationListener.onSuccess();
        }
    }

    /**
     * Opens the registration page; nobody can register with the stand-in, so only a kept session
     * signs in.
     */
    public void loadRegist() {
        loadLogin();
    }

    /**
     * Opens the sign-in page of another site's account.
     */
    public void loadSocialLogin(SocialType type) {
        loadLogin();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backCallback != null) {
            backCallback.onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes the page: the finish callback is told.
     */
    public void finish() {
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
    }
}
