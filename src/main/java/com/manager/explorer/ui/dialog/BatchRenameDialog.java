/*
 * Collects batch-rename options in a dialog, works out a new name for every file in the given
 * list, and runs a background task that applies them. showRenameDialog builds a RenameOptions view
 * and wires the confirm button to applyRename. applyRename reads the options, stores each computed
 * name as the extra "item_rename_new_name" on its FileItem, and hands the same list to a
 * FileDeleteTask. Two listeners on that task refresh the local file view after one particular
 * status/result pair and log the outcome to analytics. RenameOptions keeps its two mode radio
 * buttons mutually exclusive and enables only the inputs of the selected mode.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.BaseView;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFileOps;

import controlfile.DownloadListener;
import controlfile.DownloadTask;
import controlfile.FileDeleteTask;
import controlfile.SceneHost;
import controlfile.TaskStatusListener;

import java.text.DecimalFormat;
import java.util.List;

public class BatchRenameDialog {
    /**
     * Taken from the SceneHost at construction and used for the dialog, the task, string lookups
     * and posting work to the UI thread.
     */
    private Activity activity;
    /**
     * Created anew on each showRenameDialog call; applyRename reads its inputs, so applyRename can
     * only run after the dialog was shown.
     */
    private RenameOptions renameOptions = null;
    /**
     * The same list object is written with new names by applyRename, passed to the task, and
     * summed by the analytics listener.
     */
    private List<FileItem> files;
    /**
     * Passed to the task, and used as the analytics path when the activity is not a
     * FileExplorerActivity.
     */
    private String source;

    public BatchRenameDialog(SceneHost sceneHost, List<FileItem> files, String source) {
        activity = sceneHost.getActivity();

        this.files = files;
        this.source = source;
    }

    /**
     * Nothing is renamed until the confirm button calls applyRename; cancel only dismisses.
     */
    public void showRenameDialog() {
        renameOptions = new RenameOptions(activity);
        BaseDialog.Builder builder = new BaseDialog.Builder(activity)
                .setTitle(R.string.batch_rename);
        builder.setView(renameOptions.getRootView());
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyRename(dialog);
            }
        });
        builder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Works out every new name from the selected mode and attaches it to its item, then starts the
     * task with a progress notification and closes the options dialog.
     */
    private void applyRename(DialogInterface dialog) {
        String newExt = renameOptions.extInput.getText().toString();
        // An empty extension box means each file keeps its own extension.
        boolean useNewExt = newExt != null && !"".equals(newExt);
        // A missing leading dot is added, so typing "txt" gives ".txt" while ".txt" stays as it
        // is.
        if (useNewExt && !newExt.startsWith(".")) {
            newExt = "." + newExt;
        }
        // Numbering mode: name = prefix (or the original base name when the prefix is empty) +
        // zero-padded counter + extension.
        if (renameOptions.numberRadio.isChecked()) {
            String _num = renameOptions.startInput.getText().toString();
            int start = 1;
            int width;
            // With an empty start box, counting starts at 1 and the pad width is the digit count
            // of the file count; for example, 12 files give width 2 and counters 01 to 12.
            if (_num == null || "".equals(_num)) {
                width = String.valueOf(files.size()).length();
            } else {
                // Unparsable text leaves start at 1, but the width still comes from the typed
                // length, so "abc" yields 001, 002, ...; "007" gives start 7 and width 3, that is
                // 007, 008, ...
                try {
                    start = Integer.parseInt(_num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                width = _num.length();
            }
            String prefix = renameOptions.prefixInput.getText().toString();
            StringBuilder format = new StringBuilder();
            // One "0" per digit of width makes DecimalFormat pad with leading zeros; larger
            // numbers print in full, so width 1 with 12 files gives 1 to 9, then 10, 11 and 12.
            for (int i=0; i < width; i++) {
                format.append("0");
            }
            DecimalFormat df = new DecimalFormat(format.toString());
            boolean hasPrefix = prefix != null && !"".equals(prefix);
            for (int i=0; i < files.size(); i++) {
                FileItem fileItem = files.get(i);
                String base = PathUtils.getBaseName(fileItem.getName());
                String ext = useNewExt ? newExt : PathUtils.getExtension(fileItem.getName());
                // A null extension becomes empty, so the text "null" never ends up in a name.
                if (ext == null) {
                    ext = "";
                }
                // The prefix replaces the base name rather than going in front of it: prefix
                // "img", an empty start box and two files give "img1" and "img2", each followed by
                // its extension.
                String name = new StringBuilder().append(hasPrefix ? prefix : base)
                        .append(df.format(start + i)).append(ext).toString();
                // The computed name reaches the task only through this extra on the item.
                fileItem.setExtra("item_rename_new_name", name);
            }
        } else if (renameOptions.newRadio.isChecked()) {
            String prefix = renameOptions.suffixInput.getText().toString();
            boolean hasPrefix = prefix != null && !"".equals(prefix);
            for (int i=0; i < files.size(); i++) {
                FileItem fileItem = files.get(i);
                String base = PathUtils.getBaseName(fileItem.getName());
                String ext = useNewExt ? newExt : PathUtils.getExtension(fileItem.getName());
                if (ext == null) {
                    ext = "";
                }
                // An empty box leaves the base name as it is, so in this mode only the extension
                // can change.
                String name = new StringBuilder().append(hasPrefix ? prefix : "")
                        .append(base)
                        .append(ext).toString();
                fileItem.setExtra("item_rename_new_name", name);
            }
        }

        // The task gets the same list whose items now carry their new names, together with source.
        final FileDeleteTask task = new FileDeleteTask(activity, files, source);
        // Refreshes the local file view only when the status becomes 5 and the result code is 17;
        // the refresh goes through runOnUiThread so it runs on the main thread whichever thread
        // reports the change.
        TaskStatusListener statusListener = new TaskStatusListener() {

            @Override
            public void onTaskStatusChange(DownloadTask downloadTask,
                                           int preStatus, int status) {
                if (status == 5 && downloadTask.getResult().code == 17) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalFileOps.refresh(activity);
                        }
                    });
                }
            }

        };
        // Logs one "rename" analytics record when the task ends, whether or not it was cancelled.
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onPostTask(DownloadTask dt, boolean isCancel) {
                // The analytics key uses the explorer's current path when the host is a
                // FileExplorerActivity, and the source passed in otherwise.
                String keys = AnalyticsEvents.forSource(activity instanceof FileExplorerActivity ? ((FileExplorerActivity) activity).getCurrentPath() : source);
                // Sums getSize over every item in the list.
                long totalSize = 0L;
                String ext = FileTransferUtils.summarize(files);
                for (FileItem fileItem : files) {
                    totalSize += fileItem.getSize();
                }
                // The success flag is whether the task's final status equals 4; the result code is
                // logged with it.
                FileTransferUtils.logResult("rename", keys, ext, dt.getStatus() == 4, totalSize, dt.getResult().code);
            }
        };
        // Both listeners are attached before start, so none of the task's callbacks can fire
        // before they are in place.
        task.addListener(listener);
        task.setTitle(activity.getString(R.string.batch_rename));
        task.addListener(statusListener);
        // Shows a non-dismissible progress notification bound to the task before the task starts.
        new DownloadNotificationHolder(activity, activity.getString(R.string.progress_renaming), task)
                .setDismissible(false).show();
        task.start();
        // The options dialog closes only after the task has been started.
        dialog.dismiss();
     }

    /**
     * Options view inflated from the batch_rename layout; applyRename reads its input fields
     * directly.
     */
    class RenameOptions extends BaseView {
        /**
         * Field initializers run after super(context) returns, so these lookups see the view
         * hierarchy BaseView set up in its constructor.
         */
        RadioButton numberRadio = (RadioButton) findViewById(R.id.radio_number);
        RadioButton newRadio = (RadioButton) findViewById(R.id.radio_new);
        EditText prefixInput = (EditText) findViewById(R.id.new_name_1);
        EditText startInput = (EditText) findViewById(R.id.num_start_value);
        EditText suffixInput = (EditText) findViewById(R.id.new_name_2);
        EditText extInput = (EditText) findViewById(R.id.new_ext_name);

        public RenameOptions(Activity context) {
            super(context);
            // Tapping either option row selects its radio button, which sets off the listeners
            // below.
            findViewById(R.id.opt_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberRadio.setChecked(true);
                }
            });
            findViewById(R.id.opt_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newRadio.setChecked(true);
                }
            });
            // When number mode turns on, the start and prefix inputs are enabled, the other name
            // input is cleared and disabled, and the second-mode labels are greyed out; when it
            // turns off, the reverse happens and newRadio is forced on.
            numberRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        // setChecked only fires listeners when the state actually changes, so the
                        // two radios toggling each other stop after one round.
                        newRadio.setChecked(false);
                        // Number settings
                        startInput.setEnabled(true);
                        startInput.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(
                                R.drawable.popupbox_input_bg));
                        // setBackgroundDrawable may replace the view's padding with the drawable's
                        // own, so the padding is set again after each background swap.
                        startInput.setPadding(6, 0, 0, 0);
                        startInput.setHintTextColor(ThemeManager.getInstance().getColor2(
                                R.color.popupbox_input_hint_text));
                        ((TextView)findViewById(R.id.text_num_start_value)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
                        // Clearing the disabled input means a later switch back to this mode
                        // starts empty.
                        suffixInput.setText(null);
                        suffixInput.setEnabled(false);
                        suffixInput.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(
                                R.drawable.popupbox_input_bg_50));
                        suffixInput.setPadding(6, 0, 0, 0);
                        suffixInput.setHintTextColor(ThemeManager.getInstance().getColor2(
                                R.color.popupbox_input_hint_disable_text));
                        prefixInput.setEnabled(true);
                        // Focus moves to the prefix box, the first input of this mode.
                        prefixInput.requestFocus();
                        prefixInput.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(
                                R.drawable.popupbox_input_bg));
                        prefixInput.setPadding(6, 0, 0, 0);
                        prefixInput.setHintTextColor(ThemeManager.getInstance().getColor2(
                                R.color.popupbox_input_hint_text));
                        ((TextView)findViewById(R.id.append1)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
                        ((TextView)findViewById(R.id.number)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
                        ((TextView)findViewById(R.id.append2)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text_disable));
                        ((TextView)findViewById(R.id.number2)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text_disable));
                    } else {
                        // Unchecking number mode always turns the other mode on, so one radio
                        // stays selected and applyRename takes one of its two branches.
                        newRadio.setChecked(true);
                        // Number settings
                        startInput.setText(null);
                        startInput.setEnabled(false);
                        startInput.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(
                                R.drawable.popupbox_input_bg_50));
                        startInput.setHintTextColor(ThemeManager.getInstance().getColor2(
                                R.color.popupbox_input_hint_disable_text));
                        startInput.setPadding(6, 0, 0, 0);
                        ((TextView)findViewById(R.id.text_num_start_value)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text_disable));
                        prefixInput.setText(null);
                        prefixInput.setEnabled(false);
                        prefixInput.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(
                                R.drawable.popupbox_input_bg_50));
                        prefixInput.setHintTextColor(ThemeManager.getInstance().getColor2(
                                R.color.popupbox_input_hint_disable_text));
                        prefixInput.setPadding(6, 0, 0, 0);
                        suffixInput.setEnabled(true);
                        suffixInput.requestFocus();
                        suffixInput.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(
                                R.drawable.popupbox_input_bg));
                        suffixInput.setPadding(6, 0, 0, 0);
                        suffixInput.setHintTextColor(ThemeManager.getInstance().getColor2(
                                R.color.popupbox_input_hint_text));
                        ((TextView)findViewById(R.id.append1)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text_disable));
                        ((TextView)findViewById(R.id.number)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text_disable));
                        ((TextView)findViewById(R.id.append2)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
                        ((TextView)findViewById(R.id.number2)).setTextColor(
                                ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
                    }
                }
            });
            // Mirrors numberRadio: each change of newRadio sets numberRadio to the opposite state,
            // and that listener applies the enable and disable styling.
            newRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        numberRadio.setChecked(false);
                    } else {
                        numberRadio.setChecked(true);
                    }
                }
            });
            // Numbering is the starting mode; if the button was unchecked, this runs the listener
            // above and applies the number-mode styling.
            numberRadio.setChecked(true);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.batch_rename;
        }
    }

}
