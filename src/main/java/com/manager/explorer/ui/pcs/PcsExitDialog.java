/*
 * Confirmation dialog shown over another PcsBaseDialog (the registration dialog in
 * PcsRegisterDialog.showExitDialog) when the user tries to leave it. Continue only closes this
 * dialog. Exit closes both dialogs and may report failure. Try closes both and either reports the
 * existing token or starts a PcsLoginHelper login that is given the same listener. The layout
 * buttons and the dialog's own cancel and confirm buttons lead to the same actions. Callers pick a
 * mode with showRegisterMode or showUpgradeMode after construction; both need the views built in
 * initViews, and the mode sets callbackPending.
 */
package com.manager.explorer.ui.pcs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;

public class PcsExitDialog extends PcsBaseDialog {
    private Button continueButton;
    private Button exitButton;
    private AppSettings settings;
    private Button tryButton;
    private View contentView2;
    private PcsBaseDialog parentDialog;
    private Context context;
    /**
     * True only after showRegisterMode; while false, the exit path and the already-logged-in try
     * path never call the listener.
     */
    private boolean callbackPending = false;

    public PcsExitDialog(Context context, PcsBaseDialog parent) {
        super(context);
        parentDialog = parent;
        this.context = context;
        this.settings = AppSettings.getInstance();

        initViews();
    }

    private void onExit() {

        // The parent is cancelled before this dialog closes; cancelling a Dialog also dismisses
        // it, so a PcsRegisterDialog parent runs its own dismiss and result reporting first.
        parentDialog.cancel();
        dismiss();
        if (callbackPending && listener != null)
            listener.onLoginFinished(false, null, null);
    }

    private void initViews() {
        contentView2 = ThemedLayoutInflater.wrap(context).inflate(R.layout.pcs_exit_view, null);
        this.setContentView(contentView2);
        continueButton = (Button) contentView2.findViewById(R.id.button_continue); // 继续注册
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        exitButton = (Button) contentView2.findViewById(R.id.button_exit); // 注册-退出
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        // Register title by default; showUpgradeMode replaces it.
        int title = R.string.exist_pcs_register;
        this.setTitle(title);
        DialogInterface.OnClickListener btn_exit = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onExit();
            }
        };
        DialogInterface.OnClickListener btn_continue = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        };

        // The dialog buttons mirror the layout ones: the cancel slot exits, and the confirm slot
        // closes only this dialog and leaves the parent open.
        this.setCancelButton(getString(R.string.action_exit), btn_exit);
        this.setConfirmButton(getString(R.string.recommend_button_continue), btn_continue);

        tryButton = (Button) contentView2.findViewById(R.id.button_try); // 试用
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentDialog.dismiss();
                dismiss();
                // Already logged in: no new login is started, and the stored token is reported
                // with the fixed name pcs_temp_mode, matching what PcsLoginHelper reports.
                if (PcsAccountManager.getInstance().isLoggedIn()) {
                    if (callbackPending && listener != null)
                        listener.onLoginFinished(true, "pcs_temp_mode", PcsAccountManager.getInstance().getToken());
                } else {
                    PcsLoginHelper helper = null;
                    // An unlocked parent gets a helper that is not silent and records the login
                    // time; a locked one gets the default helper, with both flags false.
                    if (!parentDialog.isFocusLocked()) {
                        helper = new PcsLoginHelper(context, false, true);
                    } else {
                        helper = new PcsLoginHelper(context);
                    }
                    // The helper reports to the same listener, so the caller also learns the
                    // result of this fallback login.
                    helper.setCallback(listener);
                    helper.startLogin();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back acts like the exit button before the normal back handling runs.
        onExit();
        super.onBackPressed();
    }

    public void showUpgradeMode() {
        // Upgrade mode never reports to the listener and hides the try button.
        callbackPending = false;
        this.setTitle(R.string.exist_pcs_upgrade);
        ((TextView) contentView2.findViewById(R.id.text1)).setText(R.string.pcs_verify_cancel_message);
        tryButton.setVisibility(View.GONE);
    }

    public void showRegisterMode() {
        callbackPending = true;

        // A first-time user (never logged in, never registered, no stored account) sees the first
        // text with the try button visible. Otherwise the button is hidden when the parent is not
        // draggable or a token exists, and is labelled login for a user who has logged in or
        // registered. Example: logged in, draggable parent, no token: the visibility is left as it
        // was and the label becomes login.
        if (!settings.hasLoggedIn() && !settings.hasRegistered() && settings.getAccount() == null) {
            ((TextView) contentView2.findViewById(R.id.text1)).setText(R.string.exist_pcs_register_info);
            tryButton.setVisibility(View.VISIBLE);
        } else {
            ((TextView) contentView2.findViewById(R.id.text1)).setText(R.string.exist_pcs_register_info1);
            if (!parentDialog.isDraggable() || PcsAccountManager.getInstance().getToken() != null) {
                tryButton.setVisibility(View.GONE);
            }
            if (settings.hasLoggedIn() || settings.hasRegistered()) {
                tryButton.setText(R.string.action_login);
            } else {
                tryButton.setText(R.string.exist_pcs_register_try);
            }

        }
    }
}
