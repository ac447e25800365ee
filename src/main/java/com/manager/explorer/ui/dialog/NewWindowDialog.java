package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.BaseDialogView;
import com.manager.fs.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewWindowDialog {
    private Context context;
    private BaseDialog dialog;
    OnPathConfirmedListener listener;

    public interface OnPathConfirmedListener {
        void onPathConfirmed(int type, String path);
    }

    public NewWindowDialog(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        NewWindowView view = new NewWindowView((Activity) context);
        buildDialog(view);
    }

    private void buildDialog(final NewWindowView view) {
        dialog = new BaseDialog.Builder(context)
                .setView(view.getRootView())
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int arg1) {
                        String path = view.getPath();
                        // On a bad path each branch shows the same toast and returns before the
                        // listener and dismiss calls run.
                        if (path == null || "".equals(path)) {
                            ToastHelper.show(context, context.getText(R.string.message_invalid_path), Toast.LENGTH_LONG);
                            return;
                        }
                        // Backslashes are turned into slashes first, so "\\srv\pub" becomes
                        // "//srv/pub", which the type 4 branch then shortens.
                        path = path.replace("\\", "/");
                        if (1 == view.getType() || 3 == view.getType()) {
                            if (!PathUtils.isHttpUrl(path)) {
                                // A bare host needs a dot that is neither first nor last: "a.b"
                                // has the dot at 1, below length - 1 = 2, and passes, while
                                // ".com", "host." and "localhost" fail.
                                int indexOf = path.indexOf(".");
                                if (indexOf <= 0 || indexOf >= path.length() - 1) {
                                    ToastHelper.show(context, context.getText(R.string.message_invalid_path), Toast.LENGTH_LONG);
                                    return;
                                }
                                // Only input that PathUtils.isHttpUrl rejects gets a scheme added,
                                // so a typed URL keeps its own scheme even when it differs from
                                // the picked type.
                                if (1 == view.getType()) {
                                    path = "http://" + path;
                                } else {
                                    path = "https://" + path;
                                }
                            }
                        } else if (2 == view.getType()) {
                            if (!PathUtils.isLocalPath(path)) {
                                ToastHelper.show(context, context.getText(R.string.message_invalid_path), Toast.LENGTH_LONG);
                                return;
                            }
                            // A path that passes isLocalPath is still rejected when
                            // PathUtils.isProtectedFile flags it.
                            File f = new File(path);
                            if (PathUtils.isProtectedFile(context, f)) {
                                ToastHelper.show(context, context.getText(R.string.message_invalid_path), Toast.LENGTH_LONG);
                                return;
                            }
                        } else if (4 == view.getType()) {
                            if (path.startsWith("//")) {
                                path = path.substring(2);
                            }
                            if (!PathUtils.isSmbPath(path)) {
                                path = "smb://" + path;
                            }
                            if (!path.endsWith("/")) {
                                path += "/";
                            }
                            path = resolveFullPath(path);
                        }
                        listener.onPathConfirmed(view.getType(), path);
                        di.dismiss();
                    }
                }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int arg1) {
                        di.dismiss();
                    }
                }).create();
        dialog.setTitle(R.string.action_new);
    }

    private String resolveFullPath(String input) {
        try {
            String password = PathUtils.getPassword(input);
            String host = PathUtils.getHost(input);
            String username = PathUtils.getUsername(input);
            if (password == null || input.length() <= 0 || username == null || username.length() <= 0) {
                String powPath = PathUtils.getPathAfterHost(input, 1);
                if (username != null && username.length() > 0) {
                    String pw = NetworkLocationManager.getInstance().findPassword(username, host, 1, null);
                    if (pw != null && pw.length() > 0) {
                        return "smb://" + username + ":" + pw + "@" + host + powPath;
                    }
                }
                List<FileItem> list = new ArrayList<FileItem>();
                NetworkLocationManager.getInstance().loadServers(list);
                if (list.size() > 0) {
                    // Saved servers are checked in the order loadServers fills the list, so the
                    // first matching entry wins.
                    for (FileItem item : list) {
                        String pw = PathUtils.getPassword(item.getPath());
                        String itemHost = PathUtils.getHost(item.getPath());
                        String itemUser = PathUtils.getUsername(item.getPath());
                        // A saved account, not an anonymous entry, is used only when no other
                        // user name was typed.
                        if (itemHost.equalsIgnoreCase(host) && itemUser != null
                                && (username == null || username.length() <= 0 || username.equals(itemUser))) {
                            return "smb://" + itemUser + ":" + pw + "@" + host + powPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return input;
    }

    public void show() {
        dialog.show();
    }

    public NewWindowDialog setListener(OnPathConfirmedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The view that holds the path field and the type button; the confirm handler reads its
     * current path and type through getPath and getType.
     */
    class NewWindowView extends BaseDialogView {
        public NewWindowView(Activity context) {
            super(context);
            setUp(context);
        }

        ProtocolPicker typeSelector;
        /**
         * Starts at 1, the http type, so the button label and the confirm checks assume http until
         * the picker changes it.
         */
        private int selectedType = 1;
        Button typeButton;

        public void setUp(final Activity context) {
            int defaultSelection = selectedType;
            // The callback runs only from showPicker, which is reached through the button's click
            // listener set below, so typeButton is always assigned by the time the callback uses
            // it.
            typeSelector = new ProtocolPicker(context, defaultSelection, new ProtocolPicker.OnTypeSelectedListener() {
                @Override
                public void onTypeSelected(int type, String label) {
                    selectedType = type;
                    typeButton.setText(label);
                }
            });
            typeButton = (Button) findViewById(R.id.settype);
            typeButton.setText(typeSelector.labelOfType(defaultSelection));
            typeButton.setOnClickListener(typeClickListener);
        }

        /**
         * Reads the field's current text on every call, so the confirm handler sees whatever was
         * typed last.
         */
        protected String getPath() {
            return ((EditText) findViewById(R.id.edit_path)).getText().toString();
        }

        protected int getType() {
            return selectedType;
        }

        private View.OnClickListener typeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeSelector.showPicker();
            }
        };

        @Override
        protected int getLayoutResId() {
            // This layout must contain the settype button and the edit_path field that the view
            // looks up by id.
            return R.layout.new_window;
        }
    }
}
