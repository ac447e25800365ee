/*
 * Connects a Google Drive account as a net disk. startSignIn launches the Play services sign-in
 * screen, or the CreateOAuthNetDisk screen when Play services are missing or REST upload is on.
 * Results come back through a listener registered on the BaseActivity. A successful sign-in's
 * server auth code is exchanged on a background thread for a cloud code, which is saved as a net
 * disk and account. The outcome goes to the single static OnAuthStateListener, and if the new disk
 * is the backup root, failed auto backups are retried.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.LoadingDialog;
import com.manager.explorer.ui.view.CreateOAuthNetDisk;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.NetworkUtil;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class GoogleAuthManager {

    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Set when sign-in launches; cleared on any failure and by signOut.
     */
    private GoogleSignInClient signInClient;
    private GoogleSignInOptions signInOptions;
    /**
     * Entry point of the latest sign-in attempt, logged by logSignInShown.
     */
    private int source;

    private static GoogleAuthManager instance;
    /**
     * Application object the instance was built for; a different one triggers a rebuild in
     * getInstance.
     */
    private static Context instanceApp;
    /** Every activity whose results already come to this manager. */
    private final Map<Activity, Boolean> listenedHosts = new WeakHashMap<Activity, Boolean>();
    /**
     * One dialog at a time. hideProgress drops it, so the next show builds a new one for the
     * activity current then.
     */
    private LoadingDialog progressDialog;

    private GoogleAuthManager() {
    }

    public static synchronized GoogleAuthManager getInstance() {
        // Compares object identity. A new application object gets a fresh manager with its own
        // sign-in options and an empty listened-hosts map.
        if (instance == null || instanceApp != FileExplorerApplication.getInstance()) {
            instance = new GoogleAuthManager();
            instanceApp = FileExplorerApplication.getInstance();
            instance.buildSignInOptions();
        }
        return instance;
    }

    private void buildSignInOptions() {
        // With a client id that does not end in the Google suffix, signInOptions stays null.
        if (!isValidClientId(WEB_CLIENT_ID)) {
            return;
        }

        // Requests four Drive scopes plus email and id. It also asks for a server auth code for
        // the web client, with the refresh-token consent forced by the second argument, true.
        // fetchTokenAsync later hands that code to StorageInfo.authorize.
        this.signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.metadata"))
                .requestServerAuthCode(WEB_CLIENT_ID, true)
                .requestEmail()
                .requestId()
                .build();
    }

    private boolean isValidClientId(String clientId) {
        return clientId.trim().endsWith(".apps.googleusercontent.com");
    }

    public void startSignIn(Activity activity, int entryPoint) {
        // The fallback path leaves source unchanged and shows no dialog.
        if (!isPlayServicesAvailable(activity) || AppSettings.getInstance().isRestUploadEnabled()) {
            openCreateNetDisk(activity);
            return;
        }
        this.source = entryPoint;

        // Checked only on the Play services path; the failure is logged and shown before any
        // dialog opens.
        if (!NetworkUtil.isNetworkAvailable()) {
            logAuthEvent("fail");
            ToastHelper.show(activity, R.string.lan_network_notify, Toast.LENGTH_LONG);
            return;
        }

        launchSignIn(activity, entryPoint);
    }

    private void launchSignIn(Activity activity, int entryPoint) {
        showProgress(activity);
        // The client is kept so that signOut and the failure paths can reach it.
        signInClient = GoogleSignIn.getClient(activity, signInOptions);
        GoogleSignInClient client = signInClient;
        Intent intent = client.getSignInIntent();
        // Registered before the activity starts, so its result cannot arrive unheard.
        listenForResult(activity);

        // Each entry point gets its own request code (2 to 4145, 1 to 4146, 3 to 4149), and
        // onActivityResult treats the three alike. Other values start no activity.
        if (entryPoint == 2) {
            activity.startActivityForResult(intent, 4145);
        } else if (entryPoint == 1) {
            activity.startActivityForResult(intent, 4146);
        } else if (entryPoint == 3) {
            activity.startActivityForResult(intent, 4149);
        }
        logSignInShown();
    }


    private void openCreateNetDisk(Activity activity) {
        Intent intent = new Intent(activity, CreateOAuthNetDisk.class);
        intent.putExtra("nettype", "gdrive");
        intent.putExtra("rest_upload", true);
        // This screen's result comes back under request code 4147.
        listenForResult(activity);
        activity.startActivityForResult(intent, 4147);
    }


    /**
     * Has the results of the screens started from activity come to onActivityResult: a
     * BaseActivity hands its results to its listeners. Done once per activity.
     */
    private void listenForResult(final Activity activity) {
        if (!(activity instanceof BaseActivity) || listenedHosts.containsKey(activity)) {
            return;
        }
        listenedHosts.put(activity, Boolean.TRUE);
        ((BaseActivity) activity).addListener(new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    /**
     * Single shared listener for all outcomes; setting a new one replaces the old, and null stops
     * notifications.
     */
    private static OnAuthStateListener stateListener;

    public static void setStateListener(OnAuthStateListener listener) {
        stateListener = listener;
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        String mountPath = null;

        // All three sign-in codes go to handleSignInResult, which keeps the dialog up until the
        // token exchange ends.
        switch (requestCode) {
            case 4145:
            case 4146:
            case 4149:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(activity, task);
                return;
            case 4147:
                hideProgress();

                // The screen returns the mounted path in the path extra; without data, the path
                // stays null.
                if (data != null) {
                    mountPath = data.getStringExtra("path");
                }

                OnAuthStateListener listener = stateListener;
                // The listener hears nothing when no path came back, whatever the result code.
                if (listener != null && !TextUtils.isEmpty(mountPath)) {
                    listener.onStateChange(resultCode == Activity.RESULT_OK, mountPath);
                }
                // A null path never matches, since equalsIgnoreCase returns false for null.
                refreshBackupIfMatch(activity, mountPath);
                break;
            default:
                break;
        }
    }


    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> task) {

        try {
            // getResult throws ApiException when sign-in failed.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String authCode = account.getServerAuthCode();
            // The code may be null; fetchTokenAsync then reports failure without calling
            // StorageInfo.
            fetchTokenAsync(activity, authCode);
        } catch (ApiException e) {
            if (signInClient != null) {
                signInClient = null;
            }
            hideProgress();
            logAuthEvent("fail");
            ToastHelper.show(activity, R.string.netdisk_auth_failed, Toast.LENGTH_LONG);
        }
    }

    private void showProgress(Activity activity) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(activity);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void refreshBackupIfMatch(Activity activity, String mountPath) {
        AppSettings settings = AppSettings.getInstance();
        // The backup root's path is compared case-insensitively with the mount path. A match
        // retries the backups that failed.
        FileItem backupRoot = settings.getBackupRoot(activity);
        if (backupRoot != null) {
            String rootPath = backupRoot.getPath();
            if (rootPath != null && rootPath.equalsIgnoreCase(mountPath)) {
                AutoBackupManager.getInstance().rescheduleCompletedJobs();
            }
        }
    }


    /**
     * Runs the exchange on AsyncTask's shared thread pool. The boolean return is always false; the
     * outcome arrives through handleResult on the main thread.
     */
    private boolean fetchTokenAsync(final Activity activity, final String authCode) {
        final AsyncTask<Void, Void, Pair<Boolean, String>> tok_AsyncTask;

        tok_AsyncTask = new AsyncTask<Void, Void, Pair<Boolean, String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Pair<Boolean, String> doInBackground(Void... params) {
                boolean authSucceeded = false;
                String mountPath = null;

                if (authCode != null) {
                    // Exchanges the auth code for a cloud code; null means the exchange failed and
                    // nothing is saved.
                    String cloudCode = StorageInfo.authorize("googledrive", authCode);

                    if (cloudCode != null) {
                        // Builds the new disk's mount path, then registers the disk and saves its
                        // account under that path.
                        mountPath = PathUtils.buildNetPath("googledrive", cloudCode, "fake", "/");
                        AppSettings.getInstance().addNetDisk(mountPath, cloudCode);
                        AppSettings.getInstance().saveNetDiskAccount(mountPath, cloudCode);
                        authSucceeded = true;
                    }
                }
                return new Pair<>(authSucceeded, mountPath);
            }

            @Override
            protected void onPostExecute(Pair<Boolean, String> pair) {
                handleResult(pair);
            }

            protected void handleResult(Pair<Boolean, String> pair) {
                hideProgress();
                // The listener is told on success and failure alike; on failure the path is null.
                logAuthEvent(pair.first ? "suc" : "fail");

                if (stateListener != null) {
                    stateListener.onStateChange(pair.first, pair.second);
                }

                if (!pair.first) {
                    if (signInClient != null) {
                        signInClient = null;
                    }
                    ToastHelper.show(activity, R.string.netdisk_auth_failed, Toast.LENGTH_LONG);
                } else {
                    refreshBackupIfMatch(activity, pair.second);
                }
            }
        };
        tok_AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return false;
    }


    public static boolean isPlayServicesAvailable(Activity activity) {
        // 0 is ConnectionResult.SUCCESS.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        return result == 0;
    }

    public void logAuthEvent(String result) {
        AnalyticsEvents.log("googledrive", result);
    }

    public void logSignInShown() {
        // Logged as event gsik with the entry point; a JSON error skips the event.
        JSONObject obj = new JSONObject();
        try {
            obj.put("from", source);
            obj.put("action", "show");
            StatisticsManager.getInstance().logEvent("gsik", obj);
        } catch (JSONException e) {
        }
    }

    /**
     * Signs out only a client kept from the latest sign-in in this process; otherwise it does
     * nothing.
     */
    public void signOut() {
        if (signInClient != null) {
            signInClient.signOut();
            signInClient = null;
        }
    }

    public interface OnAuthStateListener {
        void onStateChange(boolean success, String path);
    }
}
