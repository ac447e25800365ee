package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.impl.adb.AdbSupport;

import java.io.IOException;

/**
 * Asks for an Android device reachable over network adb (host and port, display name); once the
 * device answers it is saved to the network locations as "adb://host:port/".
 */
public class AdbConnector {
    /**
     * Kept for the strings and toasts that the main-thread runnable shows after the connection
     * attempt.
     */
    private final Context context;
    private final BaseDialog dialog;
    private final EditText locationEdit;
    private final EditText displayEdit;

    public AdbConnector(Context context) {
        this.context = context;
        // Inflated without a parent; BaseDialog adds it to its content area when the builder
        // creates the dialog.
        View view = ThemedLayoutInflater.wrap(context).inflate(R.layout.adb_connect, null);
        locationEdit = (EditText) view.findViewById(R.id.location);
        displayEdit = (EditText) view.findViewById(R.id.display);
        // Because the positive button has a listener, BaseDialog does not close on the tap; only a
        // successful connection dismisses it, so a failed try keeps the typed values for another
        // attempt.
        dialog = new BaseDialog.Builder(context)
                .setTitle(R.string.location_adb)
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
                        // A button with a listener is not closed by BaseDialog, so the cancel
                        // button has to dismiss the dialog itself.
                        d.dismiss();
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }

    private void onConfirm() {
        String location = locationEdit.getText().toString().trim();
        if (PathUtils.isCompleteUrl(location)) {
            location = location.substring(location.indexOf("://") + 3);
        }
        // An input that is empty after trimming and stripping gives a toast and leaves the dialog
        // open.
        if (location.length() == 0) {
            ToastHelper.show(context, context.getString(R.string.network_location_null), Toast.LENGTH_LONG);
            return;
        }
        final String path = AdbSupport.normalizePath("adb://" + location);
        String name = displayEdit.getText().toString().trim();
        // A blank display name falls back to one derived from the normalized path.
        final String display = name.length() == 0 ? PathUtils.getDisplayName(path) : name;
        // Bound to the main looper, so the toast, the save and the refresh run on the UI thread
        // after the blocking connect.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean found;
                try {
                    // Connecting may block, so it runs on its own thread; an IOException is taken
                    // as the device not answering.
                    AdbSupport.connect(path);
                    found = true;
                } catch (IOException e) {
                    found = false;
                }
                // Copied into a final local so the posted runnable can read it.
                final boolean answered = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!answered) {
                            ToastHelper.show(context, context.getString(R.string.adb_connect_failed), Toast.LENGTH_LONG);
                            return;
                        }
                        NetworkLocationManager.getInstance().addServer(path, display);
                        dialog.dismiss();
                        // No explorer window may exist; when one does, its page is reloaded so the
                        // new location appears.
                        FileExplorerActivity activity = FileExplorerActivity.getInstance();
                        if (activity != null) {
                            activity.refreshCurrentPage();
                        }
                    }
                });
            }
        }).start();
    }
}
