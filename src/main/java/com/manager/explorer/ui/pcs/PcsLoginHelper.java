/*
 * Runs a direct login with a progress dialog and a PcsSyncTask whose messages arrive on the
 * handler. Message 1 supplies the token and closes the dialog. Message 2 falls back to a
 * PcsSocialLoginDialog that takes over the callback and cancel listener. Message 3 only shows its
 * text. Every outcome passes through the progress dialog's dismiss listener, which calls
 * onLoginResult with whatever token was stored. Callers set the callback and cancel listener
 * before startLogin, and must build the helper on a thread with a Looper, since the handler binds
 * to it.
 */
package com.manager.explorer.ui.pcs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.ExplorerPage;

public class PcsLoginHelper {
    private Context context;
    private BaseDialog loginDialog;
    private AppSettings accountSettings;
    private PcsAccountManager sessionManager;
    private PcsSocialLoginDialog.LoginCallback callback;
    private DialogInterface.OnCancelListener cancelListener;
    private boolean recordTime;
    private boolean silent;
    private PcsSyncTask syncTask;
    /**
     * Set by startLogin and cleared when the progress dialog is dismissed; the handler drops
     * messages outside that window, so late task messages cannot reopen dialogs or overwrite the
     * result.
     */
    private boolean loginInProgress = false;
    /**
     * Stays null unless message 1 arrives, so any other dismissal is reported as a failure.
     */
    private String pendingResult = null;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!loginInProgress)
                return;
            switch (msg.what) {
                case 1:
                    // The task sends a String array; only its first element, the token, is kept.
                    pendingResult = ((String[]) msg.obj)[0];
                    dismissDialog();
                    break;
                case 2:
                    PcsSocialLoginDialog dialog = new PcsSocialLoginDialog(context);
                    dialog.setListener(callback);
                    dialog.setOnCancelListener(cancelListener);
                    // Cleared after the handover so that the coming dismissal, which has no token,
                    // does not also report failure; the social dialog reports the result instead.
                    callback = null;
                    dialog.show();
                    // Uses the task's message when one is given, else a generic failure text.
                    if (msg.obj != null)
                        ToastHelper.show(context, (String) msg.obj, Toast.LENGTH_SHORT);
                    else
                        ToastHelper.show(context, R.string.pcs_directly_failed, Toast.LENGTH_SHORT);

                    // Closing here ends loginInProgress, so further task messages are ignored.
                    dismissDialog();
                    break;
                case 3:
                    // Message 3 only informs; the progress dialog stays open.
                    if (msg.obj != null)
                        ToastHelper.show(context, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
            }
        }

    };


    public PcsLoginHelper(Context c) {
        this(c, false);
    }

    public PcsLoginHelper(Context c, boolean s) {
        this(c, s, false);

    }

    /**
     * s is stored as silent, which suppresses the success toast, and rec as recordTime, which
     * saves the login time on success.
     */
    public PcsLoginHelper(Context c, boolean s, boolean rec) {
        context = c;
        recordTime = rec;
        silent = s;
        accountSettings = AppSettings.getInstance();
        sessionManager = PcsAccountManager.getInstance();

        // The task gets the handler before it starts, so every message it posts goes through the
        // loginInProgress check.
        syncTask = new PcsSyncTask(context);
        syncTask.setHandler(handler);

        buildDialog();
    }

    private void buildDialog() {
        LinearLayout view = (LinearLayout) ThemedLayoutInflater.wrap(context).inflate(R.layout.common_progress_panel, null);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.pcs_directly_loginning);
        loginDialog = new BaseDialog.Builder(context)
                .setTitle(R.string.pcs_login_title)
                .setView(view)
                .create();
        // Runs on any close, including a cancel, which makes this the single place the result is
        // delivered.
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginInProgress = false;
                PcsLoginHelper.this.onLoginResult(pendingResult);
            }
        });
        // An outside tap cannot end the login as a failure.
        loginDialog.setCanceledOnTouchOutside(false);
    }


    private void startSyncTask() {
        syncTask.start();
    }

    /**
     * A token means success: the time is recorded if asked, the session is marked as login type 2
     * with this token, and the result is reported through onLoginSuccess with the fixed name
     * pcs_temp_mode and the token as the second value.
     */
    private void onLoginResult(String s) {
        if (s != null) {
            if (this.recordTime) {
                accountSettings.setLastLoginTime(System.currentTimeMillis());
            }
            if (sessionManager != null) {
                sessionManager.setLoginType(2);
                sessionManager.setToken(s);
            }
            this.onLoginSuccess("pcs_temp_mode", s);
            if (!silent)
                ToastHelper.show(context, R.string.pcs_directly_success, Toast.LENGTH_SHORT);

        } else {
            // Null token: only a callback that is still set hears of the failure; after a fallback
            // it is already null.
            if (callback != null) {
                callback.onLoginFinished(false, null, null);
            }
        }
    }

    public void setCallback(PcsSocialLoginDialog.LoginCallback cb) {
        callback = cb;
    }

    /**
     * Saves the pair, marks a temporary login and notifies the callback. It then force-refreshes
     * the current page when that page shows the normalized home path and auto refresh is on in
     * both settings and AppConfig.
     */
    public void onLoginSuccess(String username, String password) {
        saveLoginInfo(username, password);
        accountSettings.markTempLogin();
        if (callback != null) {
            callback.onLoginFinished(true, username, password);
        }
        // Any exception in the refresh, for example when there is no activity instance, is
        // swallowed and leaves the completed login untouched.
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

    }

    private void saveLoginInfo(String username, String password) {
        accountSettings.saveLogin(username, password);
    }

    public void startLogin() {
        // The flag is set before the task starts so that the task's first message is not dropped.
        loginInProgress = true;
        loginDialog.show();
        startSyncTask();
        if (StatisticsManager.getInstance() != null) {
            AppSettings.getInstance().hasLoggedIn();
        }
    }

    public void dismissDialog() {
        loginDialog.dismiss();
    }

    /**
     * The listener is also kept, because a fallback to the social dialog passes it on.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        loginDialog.setOnCancelListener(listener);
    }


}
