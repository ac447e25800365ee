package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.util.FileSizeFormatter;

/**
 * A dialog telling the user that there is not enough space
 */
public class SpaceNotEnoughDialog extends BaseDialog {

	public SpaceNotEnoughDialog(Context context, long requiredSpace,
											long availableSpace) {
        // A null title and message keep the layout's own message text and the copy action title.
        this(context, requiredSpace, availableSpace, null, null);
	}

    public SpaceNotEnoughDialog(Context context, long requiredSpace,
                                long availableSpace, String title, String message) {
        super(context);

        View view = ThemedLayoutInflater.wrap(context).
            inflate(R.layout.space_not_enough_dialog, null);
        ((TextView)view.findViewById(R.id.required_space)).
                            setText(FileSizeFormatter.formatSize(requiredSpace));
        ((TextView)view.findViewById(R.id.available_space)).
                            setText(FileSizeFormatter.formatSize(availableSpace));
        if (message != null) {
            ((TextView)view.findViewById(R.id.message)).setText(message);
        }
        setContentView(view);
        if (title == null) {
            setTitle(R.string.action_copy);
        } else {
            setTitle(title);
        }
	}

    @Override
	public void show() {
		// Buttons are set each time show runs, not in the constructor.
		setConfirmButton(mContext.getString(R.string.home_cleaner_block_clean_btn_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // cancel rather than dismiss, so any cancel listener runs before the
					    // dialog closes.
					    dialog.cancel();
					    if (mContext instanceof FileExplorerActivity) {
                            ((FileExplorerActivity)mContext).openPath(
                                    "clean://");
                        } else {
                            // This branch finishes mContext through an Activity cast, so it
                            // requires an Activity context. NEW_TASK and CLEAR_TOP start the
                            // explorer in a task and clear any activities above an existing
                            // instance.
                            Intent intent = new Intent(mContext, FileExplorerActivity.class);
                            intent.setData(Uri.parse("clean://"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                            ((Activity)mContext).finish();
                        }
					}
				});
		setCancelButton(mContext.getString(R.string.confirm_cancel), null);
		super.show();
	}

}
