package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;

/**
 * Asks for an ftp, sftp, ftps or webdav server (address, login, display name) and saves it to the
 * network locations; the open network list is then refreshed to show it.
 */
public class ServerConnector {
    private final Context context;
    private final String protocol;
    private final boolean isNew;
    private BaseDialog dialog;
    private EditText locationEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText displayEdit;
    private CheckBox anonymousCheckBox;

    public ServerConnector(Context context, String protocol, boolean isNew) {
        this.context = context;
        this.protocol = protocol;
        this.isNew = isNew;
        View view = ThemedLayoutInflater.wrap(context).inflate(R.layout.new_network_server, null);
        locationEdit = (EditText) view.findViewById(R.id.location);
        usernameEdit = (EditText) view.findViewById(R.id.label_username);
        passwordEdit = (EditText) view.findViewById(R.id.password);
        displayEdit = (EditText) view.findViewById(R.id.display);
        anonymousCheckBox = (CheckBox) view.findViewById(R.id.use_anonymous);
        anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                usernameEdit.setEnabled(!isChecked);
                passwordEdit.setEnabled(!isChecked);
            }
        });
        dialog = new BaseDialog.Builder(context)
                .setTitle(context.getString(R.string.new_server_ftp_server) + " (" + protocol + ")")
                .setView(view)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * The server path: "protocol://user:password@host[:port]/folder/", without the login when
     * anonymous; null (after a toast) when something needed is missing.
     */
    private String buildUrl() {
        String location = locationEdit.getText().toString().trim();
        if (PathUtils.isCompleteUrl(location)) {
            location = location.substring(location.indexOf("://") + 3);
        }
        while (location.startsWith("/")) {
            location = location.substring(1);
        }
        if (location.length() == 0) {
            ToastHelper.show(context, context.getString(R.string.network_location_null), Toast.LENGTH_LONG);
            return null;
        }
        if (!location.endsWith("/")) {
            location += "/";
        }
        StringBuilder url = new StringBuilder(protocol).append("://");
        if (!anonymousCheckBox.isChecked()) {
            String username = usernameEdit.getText().toString().trim();
            if (username.length() == 0) {
                ToastHelper.show(context, context.getString(R.string.username_empty), Toast.LENGTH_LONG);
                return null;
            }
            url.append(PathUtils.encodeUserInfo(username)).append(':')
                    .append(PathUtils.encodeUserInfo(passwordEdit.getText().toString())).append('@');
        }
        return url.append(location).toString();
    }

    private void onConfirm() {
        String url = buildUrl();
        if (url == null) {
            return;
        }
        String display = displayEdit.getText().toString().trim();
        if (display.length() == 0) {
            display = PathUtils.getDisplayName(url);
        }
        NetworkLocationManager.getInstance().addServer(url, display);
        dialog.dismiss();
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            activity.refreshCurrentPage();
        }
    }
}
