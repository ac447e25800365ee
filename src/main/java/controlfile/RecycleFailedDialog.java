/*
 * Dialog that shows one file's path, size and modification time under a fixed message and asks the
 * user how to go on. Two buttons set an integer code (3 for the cancel button, 2 for the confirm
 * button) and call dismiss, which hands that code and the apply-to-all checkbox state to
 * RecycleChoiceListener before closing. Back press and touches outside are both disabled, so
 * closing normally takes a button.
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
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;

import java.text.DateFormat;

public class RecycleFailedDialog extends BaseDialog {
    RecycleChoiceListener listener;
    FileItem sourceFile;
    /**
     * Stays 0 if the dialog is dismissed without a button press; the buttons set 3 or 2.
     */
    int choice = 0;
    CheckBox applyAllBox;

    public interface RecycleChoiceListener {
        public void onResult(int choice, boolean applyToAll);
    }

    /**
     * Fills the title labels, wires the buttons, then sets the message and file details before
     * turning off cancelling.
     */
    public RecycleFailedDialog(Context context, FileItem sourceFile, RecycleChoiceListener _listener) {
        super(context);
        this.sourceFile = sourceFile;
        this.listener = _listener;
        ThemedLayoutInflater inflater = ThemedLayoutInflater.wrap(context);
        View rootView = inflater.inflate(R.layout.recycle_file_failed_decision_dialog, null);
        setContentView(rootView);
        setTextIfView(rootView.findViewById(R.id.source_title),
                context.getString(R.string.source_file_title) + context.getString(R.string.colon));
        setTextIfView(rootView.findViewById(R.id.dest_title), context.getString(R.string.dest_file_title) + context.getString(R.string.colon));
        applyAllBox = (CheckBox) rootView.findViewById(R.id.cbxApplyToAll);
        setCancelButton(context.getText(R.string.action_stop), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                choice = 3;
                dismiss();
            }
        });
        setConfirmButton(context.getText(R.string.overwrite_resume_title), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                choice = 2;
                dismiss();
            }
        });
        setTitle(context.getString(R.string.recycle_title));
        setTextIfView(rootView.findViewById(R.id.message), context.getString(R.string.recycle_file_failed_message));
        fillFileInfo(rootView, sourceFile);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Skips null or non-TextView views, so a missing id in the layout is tolerated.
     */
    public static void setTextIfView(View v, String txt) {
        if (v == null)
            return;
        if (v instanceof TextView) {
            ((TextView) v).setText(txt);
        }

    }

    /**
     * Shows the raw path, unlike FileOverwriteDialog, which formats it first; the date uses the
     * app-wide format from AppSettings.
     */
    public void fillFileInfo(View rootView, FileItem sourceFile) {
        DateFormat formatter = AppSettings.getInstance().getDateFormat();
        String source_p = sourceFile.getPath();
        setTextIfView(rootView.findViewById(R.id.source_path), source_p);
        setTextIfView(rootView.findViewById(R.id.source_size), FileSizeFormatter.formatSize(sourceFile.getSize()));
        setTextIfView(rootView.findViewById(R.id.source_last_modified), formatter.format(sourceFile.getLastModified()));
    }

    /**
     * The listener is told before the base dialog closes, so it sees the choice on every dismiss.
     */
    @Override
    public void dismiss() {
        listener.onResult(choice, applyAllBox.isChecked());
        super.dismiss();
    }


}
