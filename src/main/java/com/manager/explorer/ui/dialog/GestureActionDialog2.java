/*
 * Shows the default-window list through a WindowListAdapter in a NaviListView, and adds new window
 * paths to the stored list. A path can come from the first group, which opens a FileChooserDialog,
 * or from a Handler message that the adapter sends. addWindow gives ordinary paths a trailing
 * slash, refuses a full list or a duplicate with a toast, and saves through DefaultWindowSetting.
 * The dialog is built once in the constructor, and show, dismiss and setOnDismissListener act on
 * it.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.app.DefaultWindowSetting;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.adapter.WindowListAdapter;
import com.manager.explorer.ui.view.NaviListView;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

import java.util.List;
import java.util.Map;

public class GestureActionDialog2 {
	WindowListAdapter adapter;
	private BaseDialog dialog;
	private Context context;

	public GestureActionDialog2(Context context, Map<String, String> windowTitles, Map<String, Integer> windowIcons) {
		this.context = context;
		initView(windowTitles, windowIcons);
	}

	private void initView(Map<String, String> windowTitles, Map<String, Integer> windowIcons) {
		View content = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_gesture_action, null);
		final NaviListView listView = (NaviListView) content.findViewById(R.id.listview);
		// Messages from the adapter: what 1 with arg2 0 refreshes the groups, and what 2 carries a
		// path in obj that is added and then shown by refreshing the adapter.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				int showCount = msg.arg1;
				if (what == 1) {
					if (msg.arg2 == 0) {
						listView.refreshGroups();
					}
				} else if (what == 2) {
					String path = (String) msg.obj;
					if (addWindow(path)) {
						adapter.refresh();
					}
				}
			}
		};
		adapter = new WindowListAdapter(context, handler, windowTitles, windowIcons);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Only group 0 opens the directory chooser. Returning false leaves
				// ExpandableListView's own group-click handling in place.
				if (groupPosition == 0) {
					// The hidden-files setting is read once, when the chooser opens.
					final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
					FileFilter2 filter = new FileFilter2() {
						@Override
						public boolean accept(FileItem pathname) {
							// Hides dot-named entries unless hidden files are shown, and drops any
							// entry that cannot be read.
							return (!pathname.getName().startsWith(".") || showHidden) && new java.io.File(pathname.getPath()).canRead();
						}
					};
					int rootMode = -1;
					if (AppConfig.altRootDir) {
						rootMode = -2;
					}
					// The context must be an Activity for this cast. The chooser starts at the
					// current path from ClipboardHolder.
					final FileChooserDialog chooser = new FileChooserDialog((Activity) context, ClipboardHolder.getCurrentPath(), filter, rootMode == -2, false);
					chooser.setCancelButton(context.getString(R.string.confirm_cancel), null);
					chooser.setTitle(context.getString(R.string.dialog_extract_choice_choose));
					chooser.setConfirmButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String window = chooser.getCurrentDirectory().getPath();
							// The chooser and this dialog close only when the path was added; on a
							// refusal the toast shows and the chooser stays open.
							if (addWindow(window)) {
								dialog.dismiss();
								GestureActionDialog2.this.dismiss();
							}
						}
					});
					chooser.show();
				}
				return false;
			}
		});
		dialog = new BaseDialog.Builder(context).setView(content).setTitle(R.string.default_window_title).create();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		dialog.setOnDismissListener(l);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean addWindow(String path) {
		if (path == null) {
			return false;
		}
		// For example, "/sdcard/Download" becomes "/sdcard/Download/", while special paths and
		// paths ending in "#" are kept as given. This also makes "/a" and "/a/" count as
		// duplicates.
		if (! PathUtils.isSpecialPath(path) && !path.endsWith("/") && !path.endsWith("#")) {
			path = path + "/";
		}

		List<String> windowList = DefaultWindowSetting.getWindowList(context);
		// A list that already holds 12 entries accepts no more.
		if (windowList.size() >= 12) {
			ToastHelper.show(context, R.string.toast_invalid_window_count, Toast.LENGTH_LONG);
			return false;
		}
		if (windowList.contains(path)) {
			ToastHelper.show(context, R.string.msg_window_exists, Toast.LENGTH_LONG);
			return false;
		}
		windowList.add(path);
		DefaultWindowSetting.saveWindowList(context, windowList);
		return true;
	}
}
