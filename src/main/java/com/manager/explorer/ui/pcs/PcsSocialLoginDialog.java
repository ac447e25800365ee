/*
 * Sign-in dialog that hosts a SapiWebView with the login page and offers social sign-in through a
 * separate activity. Authorization from the page, or a social result routed back through
 * handleActivityResult, runs authListener. That listener builds a credential from the SDK session,
 * gets a token from PcsLoginRequest.login, stores it and dismisses. Every dismiss, whether from
 * back, finish or success, reports that token or failure to the listener through onLoginResult.
 * The host activity must forward its results to handleActivityResult, and the context must be that
 * Activity for the social flow to start.
 */
package com.manager.explorer.ui.pcs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.view.ExplorerPage;

public class PcsSocialLoginDialog extends PcsBaseDialog {

    private String accountName;
    private String loginSource;
    private AppSettings accountSettings;
    private PcsAccountManager sessionManager;
    /**
     * When true, the shared session and saved login are left untouched, and updateTitle may show
     * progress text.
     */
    private boolean silentLogin;
    private String loginToken;
    /**
     * True from onLoginStart until dismiss; late authorization events are ignored.
     */
    private boolean active;
    /**
     * Stops updateTitle from changing the title.
     */
    private boolean hideTitle;

    Context context;
    SapiWebView webView;
    private AuthorizationListener authListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            if (!active)
                return;
            final SapiAccount account = SapiAccountManager.getInstance().getSession();

            // The name falls back from username to email to uid.
            String name = account.username;
            if (name == null || name.length() == 0) {
                name = account.email;
            }
            if (name == null || name.length() == 0) {
                name = account.uid;
            }

            // The credential is login: plus the encoded bduss, a newline and the name; the account
            // name and the login source are sent with it.
            String credential = StringUtils.encode(account.bduss + "\n" + name);
            credential = "login:" + credential;
            String token = PcsLoginRequest.login(context, credential, silentLogin, accountName, loginSource);
            // Only a non-silent login sets login type 1 and the token on the shared session.
            if (!silentLogin) {
                if (sessionManager != null) {
                    sessionManager.setLoginType(1);
                    sessionManager.setToken(token);
                }
            }
            // Read by dismiss, which reports it.
            loginToken = token;
            dismiss();
        }

        @Override
        public void onFailed(int i, String s) {

        }
    };

    public PcsSocialLoginDialog(Context context) {
        this(context, false, null);
    }

    public PcsSocialLoginDialog(Context context, boolean silentLogin, String name) {
        this(context, silentLogin, name, false);
    }

    public PcsSocialLoginDialog(Context context, boolean silentLogin, String name, boolean hideTitle) {
        super(context);
        this.hideTitle = hideTitle;
        FileExplorerApplication.init(context);
        this.context = context;
        this.silentLogin = silentLogin;
        this.accountName = name;
        accountSettings = AppSettings.getInstance();
        sessionManager = PcsAccountManager.getInstance();
        initialize();
    }

    /**
     * Shows the dialog and opens the sign-in page in it.
     */
    @Override
    public void show() {
        super.show();
        webView.loadLogin();
    }

    void initialize() {
        onLoginStart();
    }

    public void setDismissible(boolean dismissible) {
        setCanceledOnTouchOutside(dismissible);
    }

    @Override
    public void setListener(LoginCallback callback) {
        this.listener = callback;
    }

    /**
     * Success saves the pair unless silent, marks an account login, notifies the listener, and
     * force-refreshes a current page that shows the normalized home path when auto refresh is on;
     * dismiss passes a null name.
     */
    private void onLoginResult(final String name, String result) {
        if (result != null) {
            saveTempMode(name, result);
            accountSettings.markAccountLogin();
            if (listener != null) {
                listener.onLoginFinished(true, name, result);
            }
            try {
                ExplorerPage page = FileExplorerActivity.getInstance().getCurrentPage();
                AppSettings s = AppSettings.getInstance();
                String path = s.getHomePath(AppInfo.oem);
                path = PathUtils.normalizePath(path);
                if (page != null && page.getCurrentPath() != null && PathUtils.isSamePath(path, page.getCurrentPath()) && s.isAutoRefreshEnabled() && AppConfig.AUTO_REFRESH) {
                    page.refresh(true);
                }
            } catch (Exception ex) {
            }
        } else {
            // No token: the listener hears of the failure.
            if (listener != null) {
                listener.onLoginFinished(false, null, null);
            }
        }
    }

    public void updateTitle(int what, String msg) {
        // Only silent dialogs with a visible title show progress text; a null message changes
        // nothing.
        if (silentLogin && msg != null && !hideTitle) {
            setTitle(msg);
        }
    }

    private void saveTempMode(String username, String password) {
        if (!silentLogin) {
            accountSettings.saveLogin(username, password);
        }
    }

    @Override
    public void dismiss() {
        // Dismissal always reports the result.
        dismissWithSync(true);
    }

    private void dismissWithSync(boolean sync) {
        active = false;
        // Only dismiss calls this, and always with true.
        if (sync) {
            onLoginResult(null, loginToken);
        }
        super.dismiss();
    }

    /**
     * The result of SocialLoginActivity (request 1001): 1001 signed in, 1002 failed.
     */
    public void handleActivityResult(int requestCode, Intent data, int resultCode) {
        // Only the request code used by PcsSocialLoginHandler counts. The arguments come as
        // request, data, result, unlike Activity.onActivityResult. A result of 1002 without data,
        // or any other code such as a cancelled activity's, does nothing and leaves the dialog
        // open.
        if (requestCode != 1001) {
            return;
        }
        if (resultCode == 1001) {
            authListener.onSuccess();
        } else if (resultCode == 1002 && data != null) {
            authListener.onFailed(data.getIntExtra("result_code", 0), data.getStringExtra("result_msg"));
        }
    }

    public void setLoginSource(String source, String info) {
        // Only the second argument is kept.
        loginSource = info;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public void showWithState(String username, String sessionId, boolean permit) {
        // The arguments are not used; this behaves as show.
        show();
    }

    /**
     * Puts the sign-in page in the dialog and listens to it.
     */
    protected void onLoginStart() {
        webView = new SapiWebView(context);
        setContentView(webView);
        // Every web view callback is attached before show loads the page.
        webView.setOnBackCallback(new PcsSocialLoginBackCallback(this));
        webView.setOnFinishCallback(new PcsSocialLoginFinishCallback(this));
        webView.setAuthorizationListener(authListener);
        webView.setSocialLoginHandler(new PcsSocialLoginHandler(this));
        active = true;
    }

    /**
     * Receives true with a name (pcs_temp_mode from the direct login, null from these dialogs) and
     * the token, or false with two nulls.
     */
    public interface LoginCallback {
        void onLoginFinished(boolean success, String name, String token);
    }


}
