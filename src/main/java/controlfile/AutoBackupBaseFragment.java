/*
 * Abstract base for the auto-backup screens. It inflates the subclass layout, binds its views in
 * onViewCreated, and reads the "from" argument before calling initData in onActivityCreated, so
 * bound views are ready when data loads. It also sets the screen title on every resume. It also
 * runs the account flow: with no accounts it starts sign-in, otherwise it shows a picker, asking
 * for confirmation first when a default account is already saved. Every successful path saves the
 * account, calls onAccountChanged and then cancelStaleBackups, and the confirm-dialog actions are
 * logged as statistics events.
 */
package controlfile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.FileItem;

import java.util.List;

import org.json.JSONObject;

public abstract class AutoBackupBaseFragment extends Fragment {

    /**
     * Source page for statistics; stays empty unless arguments exist, and becomes null if the
     * bundle has no "from" key, since Bundle.getString returns null then.
     */
    protected String fromPage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract int getLayoutRes();

    protected abstract int getTitleRes();

    protected abstract void bindViews(View rootView);

    protected abstract void initData();

    protected abstract void cancelStaleBackups();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read before initData so subclasses can pass fromPage to their "show" log event.
            fromPage = arguments.getString("from");
        }
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static listener set in requestAccount so a late sign-in result no longer
        // calls into this destroyed fragment.
        GoogleAuthManager.setStateListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Done on each resume so the title is restored when this fragment is shown again after
            // another one.
            activity.setTitle(getTitleRes());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Called after the new account has been saved in AppSettings, from both the picker and the
     * sign-in result.
     */
    protected abstract void onAccountChanged(String accountName);

    public void chooseAccount() {
        final List<FileItem> accounts = AccountProvider.getAccounts(getActivity());
        // A null or empty account list skips the picker and goes straight to sign-in.
        if (accounts == null || accounts.size() == 0) {
            requestAccount();
            return;
        }

        String savedEmail = AppSettings.getInstance().getDefaultAccount();
        if (TextUtils.isEmpty(savedEmail)) {
            // No account saved, choose one from list
            showAccountPicker(accounts);
        } else {
            // A default account already exists, so the user must confirm before the picker
            // replaces it; the dialog display is logged as "show".
            new BaseDialog.Builder(getActivity())
                    .setMessage(R.string.auto_back_change_account_message)
                    .setPositiveButton(R.string.confirm_ok, (dialog, which) -> onChangeConfirmed(accounts, dialog, which))
                    .setNegativeButton(R.string.confirm_cancel, (dialog, which) -> onChangeCanceled(dialog, which))
                    .show();
            logAction("show");
        }
    }

    private void onChangeConfirmed(List<FileItem> accounts, DialogInterface dialog, int which) {
        dialog.dismiss();
        showAccountPicker(accounts);
        logAction("okBclk");
    }


    private void onChangeCanceled(DialogInterface dialog, int which) {
        dialog.dismiss();
        logAction("caclBclk");
    }

    private void showAccountPicker(List<FileItem> accounts) {
        NetdiskSelectDialog selectDialog = new NetdiskSelectDialog(getActivity(), accounts);
        selectDialog.setSelectListener(new NetdiskSelectDialog.SelectListener() {
            @Override
            public void onAccountSelected(int position, String account) {
                // Saved before onAccountChanged so a subclass reading settings there sees the new
                // account; stale jobs are handled last.
                AppSettings.getInstance().saveAccount(account);
                onAccountChanged(account);
                cancelStaleBackups();
            }

            @Override
            public void onAddClicked() {
                requestAccount();
            }
        });
        selectDialog.show();
    }

    private void requestAccount() {
        // Sign-in is started with request code 3, and the listener then routes its result to
        // onAccountPicked.
        GoogleAuthManager.getInstance().startSignIn(getActivity(), 3);
        GoogleAuthManager.setStateListener((success, accountName) -> onAccountPicked(success, accountName));
    }

    private void onAccountPicked(boolean success, String accountName) {
        // A failed or cancelled sign-in changes nothing: no save, no job restart, no toast.
        if (!success) {
            return;
        }

        List<FileItem> accounts = AccountProvider.getAccounts(getActivity());
        // The sign-in result is matched case-insensitively against each account path, and the
        // matching item's name is saved. If several match, each is saved in turn and the last
        // wins. If none match, nothing is saved, but stale backups are still handled and the toast
        // still shows.
        for (int j = 0; j < accounts.size(); j++) {
            FileItem account = accounts.get(j);
            if (account.getPath().equalsIgnoreCase(accountName)) {
                AppSettings.getInstance().saveAccount(account.getName());
                onAccountChanged(account.getName());
            }
        }

        cancelStaleBackups();

        ToastHelper.show(R.string.toast_set_ringtone_s);
    }

    /**
     * Sends event "abakMkey" with source, action and page; any exception from building or sending
     * is swallowed so logging cannot break the screen.
     */
    protected void logPageAction(String pageName, String source, String event) {
        JSONObject params = new JSONObject();
        try {
            params.put("from", source);
            params.put("action", event);
            params.put("page", pageName);
            StatisticsManager.getInstance().logEvent("abakMkey", params);
        } catch (Exception ignore) {
        }
    }

    /**
     * Dialog button actions go under a separate event, "abakAD", carrying only the action.
     */
    private void logAction(String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            StatisticsManager.getInstance().logEvent("abakAD", params);
        } catch (Exception ignore) {
        }
    }
}
