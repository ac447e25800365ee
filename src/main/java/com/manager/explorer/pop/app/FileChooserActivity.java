package com.manager.explorer.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * An activity that is a folder chooser and nothing else: it shows a FileChooserDialog at the
 * current folder, and ends when the dialog goes away.
 * Subclasses set the dialog's buttons in onCreate after super.onCreate; without storage access
 * there is no dialog (fileChooser stays null) and BaseActivity asks for access first.
 */
public class FileChooserActivity extends BaseActivity {

    protected ChooserDialog fileChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        fileChooser = new ChooserDialog(this, ClipboardHolder.getCurrentPath());
        fileChooser.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shown once the subclass has set the buttons.
        if (fileChooser != null && !isFinishing()) {
            fileChooser.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fileChooser != null && fileChooser.isShowing()) {
            fileChooser.setOnDismissListener(null);
            fileChooser.dismiss();
        }
    }

    /**
     * The folder chooser with a bar under the list, hidden until a subclass shows it, for the
     * name of the file to save and its encoding.
     */
    public static class ChooserDialog extends FileChooserDialog {
        public final View bottomBar;
        public final EditText fileNameView;
        public final TextView encodingView;

        public ChooserDialog(Context context, String path) {
            super(context, path, new FileFilter2() {
                @Override
                public boolean accept(FileItem item) {
                    return !item.getName().startsWith(".") || AppSettings.getInstance().isShowHiddenFiles();
                }
            }, false, false);
            bottomBar = ThemedLayoutInflater.wrap(context).inflate(R.layout.file_chooser_save_bar, null);
            fileNameView = (EditText) bottomBar.findViewById(R.id.file_chooser_file_name);
            encodingView = (TextView) bottomBar.findViewById(R.id.file_chooser_encoding);
            bottomBar.setVisibility(View.GONE);
            setContentView(bottomBar);
        }
    }
}
