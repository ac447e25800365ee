/*
 * Builds a sign-in form in code, with a user field and a masked password field in a padded
 * vertical layout, and hands the login tap to signIn. signIn returns quietly until setSource has
 * given a drive key and the user name is not blank. It closes the dialog at once and authorizes on
 * a pooled AsyncTask thread. A returned account is stored twice in AppSettings under a path built
 * from the drive key and user. A null account gives a failure toast on the main thread.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;

import controlfile.StorageInfo;

/**
 * Adds a cloud drive that signs in with a user name and password: the two are traded for the
 * drive's account at the app's server and the drive is saved as a net disk.
 */
public class CloudLoginDialog extends BaseDialog {
    /**
     * Null until setSource is called; while null, the login tap does nothing.
     */
    private String pluginId;
    private final EditText userView;
    private final EditText passwordView;

    public CloudLoginDialog(Context context) {
        super(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels and truncates, so a density of 1.5 gives 24 px and a density of
        // 2.625 gives 42 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        form.setPadding(pad, 0, pad, 0);
        userView = new EditText(context);
        userView.setHint(R.string.cloud_login_user);
        userView.setSingleLine(true);
        passwordView = new EditText(context);
        passwordView.setHint(R.string.cloud_login_password);
        passwordView.setSingleLine(true);
        // The password variation masks the typed characters.
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(userView);
        form.addView(passwordView);
        setContentView(form);
        // A null listener makes BaseDialog close the dialog when cancel is tapped.
        setCancelButton(getString(R.string.confirm_cancel), null);
        // With a listener, BaseDialog leaves the dialog open, so a tap that signIn rejects keeps
        // it showing.
        setConfirmButton(getString(R.string.action_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                signIn();
            }
        });
    }

    /**
     * The title shown and the key of the cloud drive signed in to.
     */
    public CloudLoginDialog setSource(String label, String pluginId) {
        // Returns this so creation, setSource and show can be chained.
        this.pluginId = pluginId;
        setTitle(label);
        return this;
    }

    private void signIn() {
        final String user = userView.getText().toString().trim();
        // The user name is trimmed but the password is not, so leading or trailing spaces in it
        // are sent as typed.
        final String password = passwordView.getText().toString();
        // A blank user or unset drive key returns silently, with no toast and the dialog still
        // open.
        if (TextUtils.isEmpty(user) || pluginId == null) {
            return;
        }
        final Context context = getContext();
        ToastHelper.show(context, context.getString(R.string.cloud_login_signing_in), Toast.LENGTH_SHORT);
        // The dialog closes before the result is known, so a failure is reported only by the toast
        // in onPostExecute.
        dismiss();
        // Runs on the thread-pool executor rather than AsyncTask's default serial one; the context
        // was captured before dismiss so the result toast can still use it.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // User and password are joined by a newline, so "user" and "secret" are sent as
                // "user\nsecret"; a null result counts as refused.
                String account = StorageInfo.authorize(pluginId, user + "\n" + password);
                if (account == null) {
                    return false;
                }
                // The stored path is built from the drive key and user name and ends at the root
                // "/".
                String path = PathUtils.buildNetPath(pluginId, user, "fake", "/");
                // Both calls receive the same path and account.
                AppSettings.getInstance().addNetDisk(path, account);
                AppSettings.getInstance().saveNetDiskAccount(path, account);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // Success shows nothing here; only a failure is announced.
                if (!ok) {
                    ToastHelper.show(context, context.getString(R.string.netdisk_auth_failed), Toast.LENGTH_LONG);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
