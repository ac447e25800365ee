package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;

import controlfile.Analytics;
import controlfile.HomeItemData;
import controlfile.SmbFsRouter;
import controlfile.ProgressHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbServerDialog {
    private Context context;
    private BaseDialog dialog;
    private EditText domainEdit = null;
    private EditText locationEdit = null;
    private EditText usernameEdit = null;
    private EditText passwordEdit = null;
    private EditText displayEdit = null;
    private View dialogView;
    private TextView helpText = null;
    private CheckBox anonymousCheckBox = null;
    private String path;
    /**
     * Set only by fillFields when a path is given; onConfirm uses it to choose between adding a
     * server and replacing the old one.
     */
    private boolean isEditing = false;

    public interface OnServerAddedListener {
        void onServerAdded(String url);
    }

    public SmbServerDialog(Context context) {
        this.context = context;
        initViews();
        createDialog();
    }

    public SmbServerDialog(Context context, String path, String display) {
        this.context = context;
        initViews();
        fillFields(path, display);
        createDialog();
    }

    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    private void initViews() {
        dialogView = ThemedLayoutInflater.wrap(context).inflate(R.layout.new_smb_server, null);

        domainEdit = (EditText) dialogView.findViewById(R.id.network_domain);
        locationEdit = (EditText) dialogView.findViewById(R.id.location);
        usernameEdit = (EditText) dialogView.findViewById(R.id.label_username);
        passwordEdit = (EditText) dialogView.findViewById(R.id.password);
        anonymousCheckBox = (CheckBox) dialogView.findViewById(R.id.use_anonymous);
        displayEdit = (EditText) dialogView.findViewById(R.id.display);

        helpText = (TextView) dialogView.findViewById(R.id.tv_mac_use_setting);
        final String content = context.getResources().getString(R.string.mac_use_instruction_title);
        SpannableString spanString = buildHelpText(content);
        helpText.setText(spanString);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());

        // The listener is registered before any state change, so later calls such as fillFields'
        // setChecked(true) also enable or disable the credential fields.
        anonymousCheckBox.setOnCheckedChangeListener(checkedListener);
        anonymousCheckBox.setChecked(false);

        locationEdit.requestFocus();
        updateHelpVisibility();
    }

    private void updateHelpVisibility() {
        // The help link is hidden once the lock info reports unlocked, and shown when that info is
        // missing or still locked.
        HomeItemData lock = UnlockHelper.getLockInfo("");
        if (lock != null && lock.isUnlocked()) {
            helpText.setVisibility(View.GONE);
        } else {
            helpText.setVisibility(View.VISIBLE);
        }
    }

    private void createDialog() {
        final BaseDialog.Builder builder = new BaseDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.new_server_ftp_server);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    private void fillFields(String path, String display) {
        this.path = path;
        if (path == null) {
            return;
        }
        String location = null;
        if (path != null) {
            isEditing = true;
            if (PathUtils.isSmbPath(path)) {
                location = PathUtils.removeCredentials(path);
                int len = location.length();
                if (location.charAt(len - 1) == '/') {
                    location = location.substring(6, len - 1);
                } else {
                    location = location.substring(6);
                }
            }
            String domain = PathUtils.getDomain(path);
            if (domain != null) {
                domainEdit.setText(domain);
            }
            locationEdit.setText(location);
            String username = PathUtils.getUsername(path);
            String password = PathUtils.getPassword(path);
            // An empty user name ticks the anonymous box, which through checkedListener disables
            // the user, password and domain fields.
            if (username != null && username.length() > 0) {
                usernameEdit.setText(username);
                anonymousCheckBox.setChecked(false);
            } else {
                anonymousCheckBox.setChecked(true);
            }

            if (password != null && password.length() > 0) {
                passwordEdit.setText(password);
            }
            if (display != null && display.length() > 0) {
                displayEdit.setText(display);
            }
            // When the server has a mapped path, the display name and location are greyed out and
            // disabled, while the credentials stay editable.
            if (StringUtils.isNotEmpty((CharSequence) NetworkLocationManager.getInstance().getMappedPath(this.path))) {
                int color = context.getResources().getColor(R.color.grey_text_diskusage_item_size);
                displayEdit.setTextColor(color);
                displayEdit.setEnabled(false);
                locationEdit.setTextColor(color);
                locationEdit.setEnabled(false);
            }
        }
    }

    /**
     * Validates on the UI thread, then probes the server and saves it on a new thread, passing
     * results back through runOnUiThread. buildServerUrl repeats the user name check, so a missing
     * name never reaches the probe.
     */
    private void onConfirm() {
        Analytics.getInstance().logEvent("", "create", false);
        if (!anonymousCheckBox.isChecked()) {
            String username = usernameEdit.getText().toString().trim();
            if (username == null || username.length() == 0) {
                ToastHelper.show(context, context.getResources().getString(R.string.username_empty), Toast.LENGTH_LONG);
                return;
            }
        }
        final String url = buildServerUrl();
        if (url == null) {
            ToastHelper.show(context, context.getResources().getString(R.string.network_location_null), Toast.LENGTH_LONG);
            return;
        }

        ProgressHelper.showProgress(context, R.string.add_server_title, R.string.add_server);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Status -1 shows the "not exist" message and -2 the authentication failure
                // message; both hide the progress and leave the dialog open so the user can
                // correct the input. Any other status goes on to save.
                int status = SmbFsRouter.probeSmbHost(url);
                if (status == -1) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(context, context.getResources().getString(R.string.smb_file_not_exist), Toast.LENGTH_LONG);
                        }
                    });
                    ProgressHelper.hideProgress();
                    return;
                }
                if (status == -2) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(context, context.getResources().getString(R.string.auth_failed), Toast.LENGTH_LONG);
                        }
                    });
                    ProgressHelper.hideProgress();
                    return;
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // tryUnlockSmb is posted to the UI thread, and the save below goes ahead
                        // without waiting for it.
                        SmbFsRouter.tryUnlockSmb(url);
                    }
                });

                // A blank display name falls back to the name PathUtils.getDisplayName derives
                // from the URL.
                String display = displayEdit.getText().toString().trim();
                if (display.length() == 0) {
                    display = PathUtils.getDisplayName(url);
                }

                String iconLoc = null;
                if (!isEditing) {
                    NetworkLocationManager.getInstance().addServer(url, display);
                } else {
                    // The mapped path and attributes are read under the old path before
                    // removeServer, then re-attached to the new URL, so editing a server keeps
                    // them; reversing this order would lose them.
                    iconLoc = NetworkLocationManager.getInstance().getMappedPath(path);
                    JSONObject attributes = NetworkLocationManager.getInstance().getServerAttributes(path);
                    NetworkLocationManager.getInstance().removeServer(path);
                    NetworkLocationManager.getInstance().addServerWithAttributes(url, display, attributes);
                    if (StringUtils.isNotEmpty((CharSequence) iconLoc)) {
                        NetworkLocationManager.getInstance().setMappedPath(url, iconLoc);
                    }
                }
                ProgressHelper.hideProgress();
                StatisticsManager.getInstance().logEvent("ensmbli");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onServerAdded(url);
                        }
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }


    /**
     * Set directly by code in the same package; when it stays null the dialog only closes after a
     * save.
     */
    OnServerAddedListener callback;

    private String buildServerUrl() {
        //remove leading slash
        String location = locationEdit.getText().toString().trim();
        while (location.startsWith("/") || location.startsWith("\\")) {
            //remove extra leading slashes
            location = location.substring(1);
        }
        if (location.length() == 0) {
            return null;
        }
        String domain = domainEdit.getText().toString().trim();
        if (domain == null || domain.length() == 0) {
            domain = null;
        }

        String strUri = "smb://" + location;
        if (PathUtils.isCompleteUrl(location)) {
            return location;
        }
        //make sure there is "/" at the end
        if (strUri.charAt(strUri.length() - 1) != '/') {
            strUri += "/";
        }
        StringBuffer newuri = new StringBuffer(strUri);
        if (!anonymousCheckBox.isChecked()) {
            final String username = usernameEdit.getText().toString().trim();
            final String password = passwordEdit.getText().toString();
            if (username == null || username.length() == 0) {
                ToastHelper.show(context, context.getResources().getString(R.string.username_empty), Toast.LENGTH_LONG);
                return null;
            }
            if (domain == null) {
                newuri.insert(6, PathUtils.encodeUserInfo(username) + ":" + PathUtils.encodeUserInfo(password) + "@");
            } else {
                newuri.insert(6, PathUtils.encodeUserInfo(domain) + ";" + PathUtils.encodeUserInfo(username) + ":" + PathUtils.encodeUserInfo(password) + "@");
            }
        }
        return newuri.toString();
    }

    /**
     * Both spans cover the whole string, so all of the text is underlined and clickable; it only
     * reacts to taps because initViews sets LinkMovementMethod on the TextView.
     */
    private SpannableString buildHelpText(String s) {
        SpannableString spanString = new SpannableString(s);
        UnderlineSpan u = new UnderlineSpan();
        spanString.setSpan(u, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        HelpLinkSpan internalSpan = new HelpLinkSpan();
        spanString.setSpan(internalSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Opens the instruction dialog with the "server" source and logs a click event carrying the
     * same source.
     */
    private class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {
            MacUseInstructionDialog dialog = new MacUseInstructionDialog(context, "server");
            dialog.show();
            trackHelpClick();
        }

        private void trackHelpClick() {
            JSONObject param = new JSONObject();
            try {
                param.put("from", "server");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            StatisticsManager.getInstance().logEvent("SMB2_machelp_click", param);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Reading the checkbox gives the same value as isChecked, so ticking anonymous
                    // disables the user, password and domain fields, and unticking enables them
                    // again.
                    if (anonymousCheckBox.isChecked()) {
                        usernameEdit.setEnabled(false);
                        passwordEdit.setEnabled(false);
                        domainEdit.setEnabled(false);
                    } else {
                        usernameEdit.setEnabled(true);
                        passwordEdit.setEnabled(true);
                        domainEdit.setEnabled(true);
                    }
                }
            };

}
