/*
 * Lets the user pick a gesture action from an expandable list and keeps the choice as a string
 * that callers read after the dialog closes. Tapping a child row copies that item's action string
 * from GestureActionAdapter and dismisses the dialog. Tapping the first group opens a folder
 * chooser instead, and confirming there stores "open_folder" followed by the chosen path. Callers
 * should register a dismiss listener before show and read getSelectedAction inside it, because the
 * value is set just before dismiss.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.adapter.GestureActionAdapter;
import com.manager.explorer.ui.view.NaviListView;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

/**
 * A dialog for choosing a gesture action
 */
public class GestureActionDialog {
	/**
	 * Built once in the constructor; show, dismiss and setOnDismissListener all pass straight
	 * through to it.
	 */
	private BaseDialog dialog;
	private Context context;
	/**
	 * Null until the user picks an action, and stays null if the dialog is closed any other way.
	 */
	private String selectedAction;
	
	public GestureActionDialog(Context context) {
		this.context = context;
		buildView();
	}
	
	private void buildView() {
		View dialogView = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_gesture_action, null);
		final NaviListView listView = (NaviListView) dialogView.findViewById(R.id.listview);
		// A Handler created without a Looper binds to the constructing thread's Looper, so this
		// dialog must be built on a thread that has one. A message with what 1 and arg2 0 makes
		// the list rebuild its groups, and all other messages are ignored.
		Handler scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                int status = msg.arg1;
                if (what == 1 && msg.arg2 == 0)
                    listView.refreshGroups();
            }
        };
		final GestureActionAdapter adapter = new GestureActionAdapter(context, scrollHandler);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Group 0 behaves like a button that opens a folder chooser. Because false is
				// returned for every group, the default expand and collapse handling still runs.
				if (groupPosition == 0) {
					final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
					FileFilter2 filter = new FileFilter2() {
	
						@Override
						public boolean accept(FileItem file) {
							// Names starting with a dot are rejected unless the setting shows
							// hidden files, and non-directories are always rejected, so only
							// folders can be chosen.
							if (file.getName().startsWith(".") && !showHidden) {
								return false;
							} else if (!file.getFileType().isDirectory()) {
								return false;
							} else {
								return true;
							}
						}
						
					};
					// Only the comparison with -2 is used, so the chooser's fourth argument is
					// true exactly when AppConfig.altRootDir is set.
					final int rootDir = AppConfig.altRootDir ? -2 : -1;
					final FileChooserDialog dialog = new FileChooserDialog((Activity) context,
	        				ClipboardHolder.getCurrentPath(), filter, rootDir == -2, false);
	        		dialog.setCancelButton(context.getString(R.string.confirm_cancel), (DialogInterface.OnClickListener) null);
	        		dialog.setTitle(context.getString(R.string.open_folder_title));
	        		dialog.setConfirmButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog1, int which) {
							String path = dialog.getCurrentDirectory().getPath();
							// The prefix is joined to the path with no separator; for example,
							// choosing "/sdcard/Music" gives "open_folder/sdcard/Music".
							selectedAction = "open_folder" + path;
							dialog1.dismiss();
							// Dismissing this dialog fires the listener given to
							// setOnDismissListener, which can now read the stored folder action.
							GestureActionDialog.this.dismiss();
						}
					});
	        		dialog.show();
				}
				return false;
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The action is stored before dismiss so the dismiss listener sees the new value.
				GestureActionAdapter.ActionItem data = adapter.getActionItem(groupPosition, childPosition);
				selectedAction = data.action;
				GestureActionDialog.this.dismiss();
				return false;
			}
		});
		
        dialog = new BaseDialog.Builder(context)
        			.setView(dialogView)
        			.setTitle(R.string.gesture_select_action_title)
        			.create();
	}
	
	public String getSelectedAction() {
		return selectedAction;
	}
	
	public void setOnDismissListener(OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
}
