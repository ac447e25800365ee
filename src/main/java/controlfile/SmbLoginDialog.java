/*
 * Login prompt for a network location, asking for a username and password, with checkboxes for
 * anonymous login and for saving the credentials. On confirm it checks for a username, encodes the
 * credentials, builds the path with or without them and, when saving is needed, replaces the
 * location's entry in NetworkLocationManager. It then passes the encoded name and password to
 * InputListener and closes. A help link opens an instruction dialog and logs a statistics event,
 * and is hidden when the lock info reports unlocked.
 */
package controlfile;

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
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.MacUseInstructionDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.impl.adb.AdbSupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbLoginDialog extends BaseDialog {
    String displayName;
    String path;
    private String key = null;
    private TextView description = null;
    private EditText username = null;
    private EditText password = null;
    private CheckBox anonymousCheck = null;
    private CheckBox saveCheck = null;
    private TextView helpLink = null;
    Context context;
    protected InputListener listener;
    /**
     * Turns off both text fields while anonymous login is checked and turns them back on when it
     * is cleared.
     */
    private CompoundButton.OnCheckedChangeListener anonymousListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (anonymousCheck.isChecked()) {
                username.setEnabled(false);
                password.setEnabled(false);
            } else {
                username.setEnabled(true);
                password.setEnabled(true);
            }
        }
    };

    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Without a username and without anonymous login, a toast is shown and the method
            // returns before dismiss, so the dialog stays open for another try.
            if (StringUtils.isEmpty((CharSequence) username.getText().toString()) && !anonymousCheck.isChecked()) {
                ToastHelper.show(context, context.getText(R.string.username_empty), Toast.LENGTH_LONG);
                return;
            }
            // An anonymous login hands on and saves no name or password, whatever the fields hold.
            String username_t = anonymousCheck.isChecked() ? "" : username.getText().toString().trim();
            String password_t = anonymousCheck.isChecked() ? "" : password.getText().toString();
            // The name and password are encoded before they are placed in the path and before the
            // listener gets them.
            if (username_t != null)
                username_t = PathUtils.encodeUserInfo(username_t);
            if (password_t != null)
                password_t = PathUtils.encodeUserInfo(password_t);
            String path_t = path;
            // Any credentials already in the path are removed first, so new ones replace them
            // instead of being added beside them.
            String pathNoUsername = PathUtils.removeCredentials(path_t);
            String save_path = pathNoUsername;
            // An empty username, as with anonymous login, leaves save_path without credentials;
            // otherwise both name and password are added.
            if (username_t != null && username_t.length() != 0) {
                save_path = PathUtils.addUserInfo(pathNoUsername, username_t, password_t);
            }
            // Saving happens when the save box is checked, and always for FTP, SFTP, WebDAV, FTPS,
            // cloud and ADB paths.
            if (saveCheck.isChecked() || PathUtils.isFtpPath(save_path)
                    || PathUtils.isSftpPath(save_path)
                    || PathUtils.isWebdavPath(save_path)
                    || PathUtils.isFtpsPath(save_path)
                    || PathUtils.isCloudPath(save_path)
                    || PathUtils.isAdbPath(save_path)) {
                String oldPath = path_t;
                String value = save_path;
                // ADB paths are normalized on the old path, the new value and the credential-free
                // path so the remove and add work on matching keys.
                if (PathUtils.isAdbPath(save_path)) {
                    oldPath = AdbSupport.normalizePath(path_t);
                    value = AdbSupport.normalizePath(save_path);
                    pathNoUsername = AdbSupport.normalizePath(pathNoUsername);
                }
                NetworkLocationManager pref = NetworkLocationManager.getInstance();
                // The existing server name is kept; only a location with no stored name gets one
                // derived from the new path.
                String ip = pref.getServerName(oldPath);
                if (ip == null)
                    ip = PathUtils.getDisplayName(value);
                // The old entry is removed before the new one is added. ADB locations are stored
                // with credentials, others with credentials only when the save box is checked and
                // without them otherwise.
                pref.removeServer(oldPath);
                if (PathUtils.isAdbPath(save_path))
                    pref.addServer(value, ip);
                else
                if (saveCheck.isChecked())
                    pref.addServer(value, ip);
                else pref.addServer(pathNoUsername, ip);
            }
            if (listener != null) {
                // The listener gets the path field as passed to the constructor, not save_path.
                listener.onInput(username_t, password_t, path);
            }
            dismiss();
        }
    };


    public SmbLoginDialog(Context context, String path, String displayName) {
        super(context);
        this.context = context;
        this.path = path;
        this.displayName = displayName;
        // Credentials are removed from the display name before it is shown in the title.
        setTitle(context.getText(R.string.progress_connecting_to) + " " + PathUtils.removeCredentials(displayName));

        View contentView = ThemedLayoutInflater.wrap(context).inflate(R.layout.new_username_pasword, null);
        setContentView(contentView);
        username = (EditText) contentView.findViewById(R.id.username);
        password = (EditText) contentView.findViewById(R.id.password);
        anonymousCheck = (CheckBox) contentView.findViewById(R.id.use_anonymous);
        saveCheck = (CheckBox) contentView.findViewById(R.id.save_changed);
        description = (TextView) contentView.findViewById(R.id.description);
        username.setSingleLine();
        anonymousCheck.setOnCheckedChangeListener(anonymousListener);
        helpLink = (TextView) contentView.findViewById(R.id.tv_mac_use_setting);
        helpLink.setText(makeHelpLink(mContext.getResources().getString(R.string.mac_use_instruction_title)));
        // LinkMovementMethod is needed for the ClickableSpan in the help text to receive taps.
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());
        setConfirmButton(context.getString(R.string.confirm_ok), confirmListener);
        // A null listener means Cancel just closes the dialog, and InputListener is not called.
        setCancelButton(context.getString(R.string.confirm_cancel), null);
        updateHelpVisibility();
    }

    /**
     * Uses the path as its own display name.
     */
    public SmbLoginDialog(Context context, String path) {
        this(context, path, path);
    }

    /**
     * Hidden only when lock info exists and reports unlocked; a null result leaves the link
     * visible.
     */
    private void updateHelpVisibility() {
        HomeItemData lock = UnlockHelper.getLockInfo("");
        if (lock != null && lock.isUnlocked()) {
            helpLink.setVisibility(View.GONE);
        } else {
            helpLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either option view may be missing from the layout, so each one is null-checked.
     */
    public void setOptionsVisibility(int visibility) {
        View optionsv = findViewById(R.id.opt_1);
        View optionsh = findViewById(R.id.opt_2);
        if (optionsv != null)
            optionsv.setVisibility(visibility);
        if (optionsh != null)
            optionsh.setVisibility(visibility);
    }

    public void setListener(InputListener pinlistener) {
        listener = pinlistener;
    }

    /**
     * A null description leaves the view as it was; a non-null one is made visible and set.
     */
    public void setDescription(String des) {
        if (des != null) {
            description.setVisibility(View.VISIBLE);
            description.setText(des);
        }

    }

    public static interface InputListener {
        public void onInput(String name, String password, Object tag);
    }

    /**
     * Both spans cover the whole title, so the full text is underlined and clickable.
     */
    private SpannableString makeHelpLink(String title) {
        SpannableString string = new SpannableString(title);
        string.setSpan(new UnderlineSpan(), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new HelpLinkSpan(), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    private class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {
            new MacUseInstructionDialog(mContext, "device").show();
            trackHelpClick();
        }

        /**
         * A JSONException is only printed; the event is still logged, possibly without the from
         * field.
         */
        private void trackHelpClick() {
            JSONObject data = new JSONObject();
            try {
                data.put("from", "device");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsManager.getInstance().logEvent("SMB2_machelp_click", data);
        }
    }

    /**
     * Static, so it is shared by every SmbLoginDialog and lasts as long as the class is loaded.
     */
    public static final Map<Long, SmbLoginDialog> instances = new HashMap<Long, SmbLoginDialog>();
}
