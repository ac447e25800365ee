/*
 * Asks the user what to do when a file being written already exists at the destination, showing
 * both files' path, size and modification time side by side and marking the newer one. The
 * constructor inflates the layout, wires two or three buttons according to its flags, then calls
 * fillDetails. Each button stores an action code, sets chosen and calls dismiss, and the
 * overridden dismiss is where OverwriteChoiceListener receives the code and the apply-to-all
 * state. If the dialog closes without a button press, chosen stays false and dismiss reports
 * ACTION_NONE instead.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;

import java.text.DateFormat;

public class FileOverwriteDialog extends BaseDialog {
    /**
     * Action codes passed to OverwriteChoiceListener.onResult; ACTION_NONE means the dialog closed
     * without any button being pressed.
     */
    public static int ACTION_NONE = 0;
    public static int ACTION_OVERWRITE = 1;
    public static int ACTION_SKIP = 2;
    public static int ACTION_RENAME = 3;
    public static int ACTION_RESUME = 4;
    /**
     * Holds the last button's action; it starts as ACTION_OVERWRITE and fillDetails sets it back
     * to that value.
     */
    private int choice = ACTION_OVERWRITE;
    private OverwriteChoiceListener listener = null;
    private View rootView;
    private CheckBox applyAllBox;
    /**
     * Only the button handlers set this; dismiss relies on it to tell a real pick from any other
     * close.
     */
    private boolean chosen = false;

    public interface OverwriteChoiceListener {
        public void onResult(int choice, boolean applyToAll);
    }

    /**
     * With threeButton false only Overwrite and Skip appear; with it true a neutral button is
     * added, labelled Resume when showResumeButton is set and Rename otherwise.
     */
    public FileOverwriteDialog(Context context, FileItem sourceFile, FileItem destFile, OverwriteChoiceListener listener, boolean showCheckbox, boolean threeButton, boolean showResumeButton) {
        super(context);
        this.listener = listener;
        ThemedLayoutInflater inflater = ThemedLayoutInflater.wrap(context);
        rootView = inflater.inflate(R.layout.file_overwrite_option_2, null);
        setContentView(rootView);
        setTextIfView(rootView.findViewById(R.id.source_title),
                context.getString(R.string.source_file_title) + context.getString(R.string.colon));
        setTextIfView(rootView.findViewById(R.id.dest_title), context.getString(R.string.dest_file_title) + context.getString(R.string.colon));
        applyAllBox = (CheckBox) rootView.findViewById(R.id.cbxApplyToAll);
        // The checkbox is only hidden, not removed, so dismiss still reads its checked state.
        if (!showCheckbox) {
            applyAllBox.setVisibility(View.GONE);
        }
        if (threeButton) {
            setConfirmButton(context.getText(R.string.message_overwrite), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choice = ACTION_OVERWRITE;
                    chosen = true;
                    dismiss();
                }
            });
            // Resume and Rename share the neutral slot, so at most one of them is ever offered.
            if (showResumeButton) {
                setNeutralButton(context.getText(R.string.overwrite_resume_title), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = ACTION_RESUME;
                        chosen = true;
                        dismiss();
                    }
                });
            } else {
                setNeutralButton(context.getText(R.string.action_rename), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = ACTION_RENAME;
                        chosen = true;
                        dismiss();
                    }
                });
            }

            setCancelButton(context.getText(R.string.confirm_skip), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choice = ACTION_SKIP;
                    chosen = true;
                    dismiss();
                }
            });


        } else {
            setConfirmButton(context.getText(R.string.message_overwrite), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choice = ACTION_OVERWRITE;
                    chosen = true;
                    dismiss();
                }
            });
            setCancelButton(context.getText(R.string.confirm_skip), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choice = ACTION_SKIP;
                    chosen = true;
                    dismiss();
                }
            });
        }

        // Runs after the buttons are set up, so the paths, sizes and dates are filled before the
        // dialog is shown.
        fillDetails(sourceFile, destFile);
        // Back-press cancelling is turned off, so the normal way to close is one of the buttons.
        setCancelable(false);
    }


    /**
     * Public so the same dialog can be refilled for another source and destination pair; each view
     * is looked up again and written through setTextIfView.
     */
    public void fillDetails(FileItem source, FileItem dest) {
        choice = ACTION_OVERWRITE;
        // The sign of this difference decides which side is marked newer; for example, source 2000
        // ms and dest 1000 ms give +1000, so the source date gets the newer suffix.
        long modified_di = source.getLastModified() - dest.getLastModified();
        DateFormat formatter = AppSettings.getInstance().getDateFormat();
        String source_p = source.getPath();
        String dest_p = dest.getPath();
        // Special paths go through their own formatter; every other path uses the plain formatPath
        // display form.
        if (PathUtils.isSpecialPath(source_p))
            source_p = PathUtils.formatSpecialPath(source_p);
        else source_p = PathUtils.formatPath(source_p);
        if (PathUtils.isSpecialPath(dest_p))
            dest_p = PathUtils.formatSpecialPath(dest_p);
        else dest_p = PathUtils.formatPath(dest_p);

        String message = mContext.getString(R.string.file_exists_overwrite_prompt_message, source.getName());
        setTextIfView(rootView.findViewById(R.id.message), message);
        setTextIfView(rootView.findViewById(R.id.source_path), source_p);
        setTextIfView(rootView.findViewById(R.id.source_size), FileSizeFormatter.formatSize(source.getSize()));
        setTextIfView(rootView.findViewById(R.id.dest_path), dest_p);
        setTextIfView(rootView.findViewById(R.id.dest_size), FileSizeFormatter.formatSize(dest.getSize()));
        if (modified_di > 0) {
            setTextIfView(rootView.findViewById(R.id.source_last_modified),
                    formatter.format(source.getLastModified()) + "(" + mContext.getString(R.string.fileobject_newer) + ")");
            setTextIfView(rootView.findViewById(R.id.dest_last_modified), formatter.format(dest.getLastModified()));
        } else if (modified_di < 0) {
            setTextIfView(rootView.findViewById(R.id.source_last_modified), formatter.format(source.getLastModified()));
            setTextIfView(rootView.findViewById(R.id.dest_last_modified),
                    formatter.format(dest.getLastModified()) + "(" + mContext.getString(R.string.fileobject_newer) + ")");
        } else {
            setTextIfView(rootView.findViewById(R.id.source_last_modified), formatter.format(source.getLastModified()));
            setTextIfView(rootView.findViewById(R.id.dest_last_modified), formatter.format(source.getLastModified()));
        }


    }

    /**
     * Writes into the layout's own message view rather than the base dialog's message area, so it
     * replaces the prompt set by fillDetails.
     */
    @Override
    public void setMessage(CharSequence s) {
        View v = rootView.findViewById(R.id.message);
        setTextIfView(v, s.toString());
    }

    /**
     * Every close goes through here, so the listener is called exactly once per dismiss, before
     * the base dialog closes.
     */
    @Override
    public void dismiss() {
        if (!chosen)
            choice = ACTION_NONE;
        listener.onResult(choice, applyAllBox.isChecked());
        super.dismiss();
    }

    /**
     * Null or non-TextView views are skipped, so a layout that lacks one of the ids simply shows
     * nothing there.
     */
    public static void setTextIfView(View v, String txt) {
        if (v == null)
            return;
        if (v instanceof TextView) {
            ((TextView) v).setText(txt);
        }

    }

}
