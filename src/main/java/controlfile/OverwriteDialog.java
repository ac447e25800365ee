/*
 * Two-button prompt that asks whether to overwrite an existing file, with an optional apply-to-all
 * checkbox. Both buttons set the overwrite flag and call dismiss, which closes the dialog and then
 * reports the flag and the checkbox state to OverwriteListener. Because the flag starts false, a
 * close without a button press reports a skip.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;

public class OverwriteDialog extends BaseDialog {
    /**
     * Stays false unless the Overwrite button is pressed.
     */
    private boolean overwrite = false;
    private OverwriteListener listener = null;
    private View rootView;
    private CheckBox applyAllBox;

    public interface OverwriteListener {
        public void onResult(boolean overwrite, boolean applyToAll);
    }

    public OverwriteDialog(Context context, OverwriteListener listener, boolean showCheckbox) {
        super(context);
        this.listener = listener;
        ThemedLayoutInflater inflater = ThemedLayoutInflater.wrap(context);
        rootView = inflater.inflate(R.layout.file_overwrite_option, null);
        setContentView(rootView);
        applyAllBox = (CheckBox) rootView.findViewById(R.id.cbxApplyToAll);
        // Hidden rather than removed, so dismiss can still read its state.
        if (!showCheckbox) {
            applyAllBox.setVisibility(View.GONE);
        }
        setConfirmButton(context.getText(R.string.message_overwrite), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                overwrite = true;
                dismiss();
            }
        });
        setCancelButton(context.getText(R.string.confirm_skip), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                overwrite = false;
                dismiss();
            }
        });
        setCancelable(false);
    }

    /**
     * Calls the base dismiss first and the listener second, unlike FileOverwriteDialog; every
     * dismiss, whatever its cause, reaches the listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        listener.onResult(overwrite, applyAllBox.isChecked());
    }

}
