/*
 * Registration dialog that hosts a SapiWebView with the sign-up page. When the page reports
 * authorization, the listener builds a credential from the SDK session, exchanges it through
 * PcsLoginRequest.login for a token, stores the token and dismisses. Dismiss then reports that
 * token, or failure when there is none, to the inherited listener and refreshes the home page.
 * When the page finishes without authorizing, PcsRegisterFinishCallback opens a PcsExitDialog in
 * register mode over this dialog, sharing the listener.
 */
package com.manager.explorer.ui.pcs;

import android.content.Context;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.view.ExplorerPage;

import controlfile.ClipboardHelper;

public class PcsRegisterDialog extends PcsBaseDialog {
    private Context context;
    private AppSettings accountSettings;
    private PcsAccountManager sessionManager;
    private PcsExitDialog exitDialog;
    private boolean silentLogin = false;
    private String loginSource;
    private String loginToken;
    /**
     * True from onLoginStart until dismiss; authorization events that arrive later are ignored.
     */
    private boolean active;
    private SapiWebView webView;

    private AuthorizationListener authListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            if (!active)
                return;
            if (accountSettings.getAccountInfo() == null) {
                accountSettings.initAccountInfo();
                String path = ClipboardHolder.getCurrentPath();
                if (!path.endsWith("/"))
                    path = path + "/";
                ClipboardHelper.getInstance().add(path + "*");
            }
            accountSettings.setPendingAccount((String) null);

            // The exit dialog may still be open over this one when registration completes.
            if (exitDialog != null) exitDialog.dismiss();
            StatisticsManager.getInstance();
            final SapiAccount account = SapiAccountManager.getInstance().getSession();

            // The name falls back from username to email to uid, taking the first that is not
            // empty.
            String name = account.username;
            if (name == null || name.length() == 0) {
                name = account.email;
            }
            if (name == null || name.length() == 0) {
                name = account.uid;
            }

            // The credential is login: followed by the encoded text of bduss, a newline and the
            // name.
            String credential = StringUtils.encode(account.bduss + "\n" + name);
            credential = "login:" + credential;
            String token = PcsLoginRequest.login(context, credential, silentLogin, loginSource, null);
            // Only a non-silent login changes the shared session, setting login type 1 and the new
            // token.
            if (!silentLogin) {
                if (sessionManager != null) {
                    sessionManager.setLoginType(1);
                    sessionManager.setToken(token);
                }
            }
            // Kept for dismiss, which hands it to onLoginResult.
            loginToken = token;
            dismiss();
        }

        @Override
        public void onFailed(int i, String s) {

        }
    };

    public PcsRegisterDialog(Context context) {
        this(context, true);
    }

    public PcsRegisterDialog(Context context, boolean silent) {
        super(context);
        this.context = context;
        accountSettings = AppSettings.getInstance();
        sessionManager = PcsAccountManager.getInstance();
        // Application setup runs before initialize creates the web view.
        FileExplorerApplication.init(context);
        initialize();
    }


    /**
     * Shows the dialog and opens the registration page in it.
     */
    @Override
    public void show() {
        super.show();
        // The page loads only after the dialog is shown.
        webView.loadRegist();
    }

    void initialize() {
        onLoginStart();
    }

    /**
     * Puts the registration page in the dialog and listens to it.
     */
    protected void onLoginStart() {
        webView = new SapiWebView(context);
        setContentView(webView);
        webView.setOnFinishCallback(new PcsRegisterFinishCallback(this));
        webView.setAuthorizationListener(authListener);
        active = true;
    }

    /**
     * A token counts as success: the pair is saved unless silent, an account login is marked, the
     * listener is notified, and the current page is force-refreshed when it shows the normalized
     * home path with auto refresh on. Dismiss calls this with a null name.
     */
    private void onLoginResult(final String name, String result) {
        if (result != null) {
            saveTempMode(name, result);
            accountSettings.markAccountLogin();
            if (listener != null) {
                listener.onLoginFinished(true, name, result);
            }
            StatisticsManager.getInstance();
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
            // No token: failure is reported.
            if (listener != null) {
                listener.onLoginFinished(false, null, null);
            }
        }
    }

    private void saveTempMode(String username, String password) {
        if (!silentLogin) {
            accountSettings.saveLogin(username, password);
        }
    }

    final void showExitDialog() {
        // Register mode is set before showing, so callbackPending is true and the exit dialog's
        // exit and try paths report to the same listener.
        exitDialog = new PcsExitDialog(context, this);
        exitDialog.showRegisterMode();
        exitDialog.setListener(this.listener);
        exitDialog.show();
    }

    /**
     * 销毁窗口
     */
    @Override
    public void dismiss() {
        // Cleared first so that later authorization events are ignored; the result is then
        // reported before the window closes, once per call.
        active = false;
        onLoginResult(null, loginToken);
        super.dismiss();
    }

    public void showDialog(boolean allowStateLoss) {
        // The flag is not used; this behaves as show.
        show();
    }


}
