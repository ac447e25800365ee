/*
 * Edits a path setting through a FileChooserDialog instead of a text box, starting from the path
 * already stored. Entries whose names begin with a dot are listed only when the app's
 * show-hidden-files setting is on. The confirm button records the chooser's current directory and
 * dismisses; the dismissal reaches onDialogClosed, which saves that path if the change listener
 * accepts it.
 */
package com.manager.explorer.ui.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

public class DirChoosePreference extends EditTextPreference {
    /**
     * Path picked with the confirm button; stays null until one is confirmed, and onDialogClosed
     * saves only when it is non-null.
     */
    String selectedPath = null;
    private boolean dirChooseFlag = false;

    public DirChoosePreference(Context context) {
        super(context);
        this.context = context;
    }

    public DirChoosePreference(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DirChoosePreference);
        // Index 0 is the first attribute of the DirChoosePreference styleable; the value is handed
        // to the chooser.
        dirChooseFlag = a.getBoolean(0, false);

        a.recycle();
    }

    public DirChoosePreference(final Context context,
            final AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
    }

    private Context context;

    @Override
    protected void showDialog(final Bundle state) {

        // Same as AppConfig.dirChooseEnabled || this.dirChooseFlag: when the global flag is on it
        // overrides the XML attribute.
        final boolean dirChooseFlag = AppConfig.dirChooseEnabled ? AppConfig.dirChooseEnabled
                : this.dirChooseFlag;
        final boolean showHiddenFiles = AppSettings.getInstance().isShowHiddenFiles();

        FileFilter2 filter = new FileFilter2() {

            @Override
            public boolean accept(final FileItem file) {
                return (!file.getName().startsWith(".")) || showHiddenFiles;
            }
        };
        // The cast needs the preference to have been created with an Activity context; any other
        // Context fails with ClassCastException.
        final FileChooserDialog chooser = new FileChooserDialog((Activity) context, getText(), filter, true,
                dirChooseFlag);
        // With a null listener, cancel just closes the chooser without setting selectedPath.
        chooser.setCancelButton(context.getString(R.string.confirm_cancel),
                (DialogInterface.OnClickListener) null);
        chooser.setTitle(getTitle());

        chooser.setConfirmButton(context.getString(R.string.confirm_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        DirChoosePreference.this.selectedPath = chooser.getCurrentDirectory()
                                .getPath();
                        dialog.dismiss();
                    }
                });

        chooser.setOnDismissListener(this);
        chooser.show();
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // positiveResult is not used: the chooser's buttons have their own listeners rather than
        // this preference, so the decision rests on selectedPath instead.
        if (selectedPath != null) {
            if (callChangeListener(selectedPath)) {
                setText(selectedPath);
            }
        }
    }
}
