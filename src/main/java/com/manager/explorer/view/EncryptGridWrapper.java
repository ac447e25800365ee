/*
 * Shows the page of encrypted files and feeds new ones into its listing. When the vault root is
 * empty, a clickable image opens a file chooser; the confirmed selection goes to TaskLauncher2,
 * and each status change of that task triggers a delayed refresh. Separately, taskListener
 * collects the output paths of finished DecryptTask runs into encryptedItems, which appendItems
 * merges into the loaded list until a later refresh clears them.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;

import controlfile.DecryptTask;
import controlfile.TaskLauncher2;
import controlfile.PageHost;
import controlfile.DownloadTask;
import controlfile.TaskStatusListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptGridWrapper extends ExplorerPage {

	/**
	 * Files produced by finished decrypt tasks, kept until a refresh that follows no new
	 * collection; null when nothing is held.
	 */
	private List<FileItem> encryptedItems;
	private boolean hasNewItems = false;

	public EncryptGridWrapper(Activity activityContext, PageHost pageHostContext,
                              ExplorerPage.ExplorerOptions options) {

		super(activityContext, pageHostContext, options);

	}

	@Override
	protected void reportOpenEvent() {
		super.reportOpenEvent();
		JSONObject extras = new JSONObject();
		try {
			extras.put("from", "hp");
			StatisticsManager.getInstance()
					.logEvent("encrypt_lb", extras);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onEmptyStateChanged(int state) {
		// The given state is ignored and 6 is always passed on.
		super.onEmptyStateChanged(6);
	}

	@Override
	protected void setupAppBar() {
		super.setupAppBar();
		AppBarLayout.LayoutParams appLayoutParams = new AppBarLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getRootView().getMeasuredHeight());
		headerView.setLayoutParams(appLayoutParams);
		emptyImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEncryptPicker();
			}
		});
	}

	@Override
	protected void updateEmptyView() {
		// Inside a wrapped folder the empty view is a plain, non-clickable empty-folder message;
		// at the vault root it becomes a clickable add button that opens the picker set in
		// setupAppBar.
		if (PathUtils.hasWrappedPath(getCurrentPath())) {
			setEmptyMessage(R.string.folder_empty);
			emptyImageView.setImageResource(R.drawable.none_folder);
			emptyImageView.setClickable(false);
		} else {
			setEmptyMessage(R.string.encrypt_wrapper_empty_notice);
			emptyImageView.setImageResource(R.drawable.btn_new_normal);
			emptyImageView.setClickable(true);
		}
		super.updateEmptyView();
	}

	@Override
	public void onRefreshChanged(boolean refresh) {

		// E.g. a decrypt task finishes: hasNewItems turns true, the delayed refresh keeps
		// encryptedItems and resets the flag, and the refresh after that clears the list.
		if (refresh) {
			// Items collected from a finished task are kept for one refresh only
			if (!hasNewItems) {
				encryptedItems = null;
			}
			hasNewItems = false;
		}

		super.onRefreshChanged(refresh);
	}

	@Override
	public void appendItems(final List<FileItem> items) {
		// Adds into the caller's list in place, then sorts the whole list when a host is set.
		if (encryptedItems != null) {
			items.addAll(encryptedItems);
		}

		if (host != null) {
			sortItems(items, host);
		}
		super.appendItems(items);
	}

	public void showEncryptPicker() {
		final boolean showHidden = com.manager.explorer.pop.AppSettings.getInstance().isShowHiddenFiles();
		// Show a file picker
		FileFilter2 filter = new FileFilter2() {
			@Override
			public boolean accept(FileItem item) {
				// Names starting with a dot are hidden unless the hidden-files setting is on.
				return !item.getName().startsWith(".") || showHidden;
			}
		};
		final FileChooserDialog chooser = new FileChooserDialog(context,
				com.manager.explorer.pop.ClipboardHolder.getCurrentPath(), filter, true) {
			@Override
			protected boolean isFolderSelectable() {
				return false;
			}
		};
		chooser.setTitle(context.getText(R.string.action_encrypt));
		chooser.setConfirmButton(context.getString(R.string.confirm_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<FileItem> selected = chooser.getSelectedItems();
						// An empty selection keeps the chooser open and shows a toast.
						if (selected.size() == 0) {
							ToastHelper.show(context, R.string.grid_item_not_selected,
									Toast.LENGTH_SHORT);
						} else {
							chooser.close();
							// The cast requires the page's context to be a FileExplorerActivity.
							encryptFiles((FileExplorerActivity) context, selected);
						}
					}
				});
		chooser.setCancelButton(context.getString(R.string.confirm_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});

		chooser.show(true);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.encrypt_gridview_wrapper_layout;
	}

	/**
	 * The vault stands for the encrypted files of every storage volume.
	 */
	@Override
	public String getPagePath() {
		return FileExplorerActivity.ENCRYPT_PAGE;
	}

	private void encryptFiles(FileExplorerActivity activity, List<FileItem> items) {
		TaskLauncher2.launch(activity, items, new TaskStatusListener() {
			@Override
			public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
				refreshAfterTask();
			}
		});
	}
	private void refreshAfterTask() {
		// Runs onRefreshChanged(true) on mainHandler 200 ms later.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefreshChanged(true);
			}
		}, 200l);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private TaskStatusListener taskListener = new TaskStatusListener() {
		@Override
		public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
			// Only status 4 collects files; every other status is ignored.
			if(newStatus == 4){
				collectTaskFiles(task);
                refreshAfterTask();
			}
		}
	};
	private void collectTaskFiles(DownloadTask task){
		// Only DecryptTask results are collected; each output path becomes a LocalFile added to
		// the list, which is created on first use.
		if(task instanceof DecryptTask){
			hasNewItems = true;
			List<String> paths = ((DecryptTask) task).getOutputPaths();
			if (encryptedItems == null) {
				encryptedItems = new CopyOnWriteArrayList<>();
			}
			for(String path : paths){
				LocalFile localFile = new LocalFile(new File(path));
				encryptedItems.add(localFile);
			}
		}
	}
	/**
	 * Returned so the owner can register it on tasks whose finished output should appear on this
	 * page.
	 */
	public TaskStatusListener getTaskListener() {
        return taskListener;
    }
}
