/*
 * Wraps a PropertyDialog2 details view in a BaseDialog whose buttons depend on where the file
 * lives and on caller settings. The constructors take either a file item or a path. Local paths,
 * and paths ClipboardHelper can find, are resolved at once. Other paths are resolved on a
 * background CancellableThread started by show, behind a cancellable progress dialog that is
 * swapped for the details dialog once the item loads. On dismiss, showDialog refreshes the current
 * page when usage analysis was allowed and releases the controller. The setters only matter if
 * called before show.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.CancellableThread;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;

import controlfile.ClipboardHelper;
import controlfile.DownloadTask;
import controlfile.FolderSizeTask;
import controlfile.TaskLauncher;
import controlfile.TaskStatusListener;

import java.util.LinkedList;

/**
 * Shows the content of a PropertyDialog2 in a dialog.
 * @see PropertyDialog2
 */
public class PropertyDialog {
	
	private Activity activity;
	/**
	 * Stays null when a path could not be resolved or is still waiting to be loaded in show.
	 */
	private PropertyDialog2 detailsController = null;
	/**
	 * Set only for remote paths whose item is looked up later, in show.
	 */
	private String filePath = null;
	/**
	 * When true, the builder and controller get the application context, and each created window
	 * gets the system-alert type before it is shown.
	 */
	private boolean showAsOverlay = false;
	private FolderSizeTask callback = null;
	
	/**
	 * The progress dialog and the details dialog are both created from this one builder.
	 */
	BaseDialog.Builder dialogBuilder;

	private boolean restoreDisabled = false;
	/**
	 * Custom buttons apply only when enabled and the restore buttons are not in use; a text id of
	 * 0 leaves that button out.
	 */
	private boolean customButtons = false;
	
	private int negativeButtonTextId;
	private int positiveButtonTextId;
	private OnClickListener negativeButtonListener;
	private OnClickListener positiveButtonListener;

	private boolean usageAnalyseVisible = true;
	
	public PropertyDialog(Activity activity, FileItem fileObject) {
		detailsController = new PropertyDialog2(activity, fileObject);
		this.activity = activity;
		dialogBuilder = new BaseDialog.Builder(this.activity).setTitle(R.string.property_title);
	}
	
	public PropertyDialog(Activity activity, FileItem fileObject,
						  boolean showAsOverlay) {
		detailsController = new PropertyDialog2(showAsOverlay ? 
				FileExplorerApplication.getInstance() : activity, fileObject,
				 				showAsOverlay);
		this.activity = activity;
		this.showAsOverlay = showAsOverlay;
		dialogBuilder = new BaseDialog.Builder(showAsOverlay ? FileExplorerApplication
				 .getInstance() : this.activity).setTitle(R.string.property_title);
	}
	
	public PropertyDialog(Activity activity, String path, boolean showAsOverlay) {
		this.activity = activity;
		this.showAsOverlay = showAsOverlay;
		dialogBuilder = new BaseDialog.Builder(showAsOverlay ? FileExplorerApplication
				 .getInstance() : this.activity).setTitle(R.string.property_title);
		// Remote paths unknown to ClipboardHelper are kept as a string and loaded later. Otherwise
		// the item is looked up now, and a failed lookup shows a toast and leaves
		// detailsController null.
		if (!PathUtils.isLocalPath(path) && ClipboardHelper.getInstance().findFile(path) == null) {
			filePath = path;
		} else {
			FileItem object = FileSystem.getFileItem(path);
			if (object == null) {
				ToastHelper.show(activity, R.string.access_failed, Toast.LENGTH_LONG);
			} else {
				detailsController = new PropertyDialog2(showAsOverlay ?
						FileExplorerApplication.getInstance() : activity, object, showAsOverlay);
			}
		}
	}
	
	public void setCallback(FolderSizeTask callback) {
		this.callback = callback;
	}
	
	public void show() {
		// An already known item goes straight to the details dialog. A stored path first shows a
		// progress dialog while the item loads on a worker thread.
		if (detailsController != null) {
			showDialog();
		} else if (!StringUtils.isEmpty((CharSequence) filePath)) {
			final View progressView = ThemedLayoutInflater.wrap(activity)
					.inflate(R.layout.progressbar, null);
			((TextView)progressView.findViewById(R.id.message)).
												setText(R.string.progress_loading);
			dialogBuilder.setView(progressView);
			// A one-element array lets the cancel listener, which is created before the thread,
			// reach it. The array is filled before dialog.show, so it is set by the time the
			// button can be pressed.
			final CancellableThread[] fetchTaskRef = new CancellableThread[1];
			dialogBuilder.setNeutralButton(R.string.confirm_cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (fetchTaskRef[0].isAlive()) {
						fetchTaskRef[0].cancel();
					}
					dialog.dismiss();
				}
			});
			final BaseDialog dialog = dialogBuilder.create();
			// Loads the file object off the UI thread, then swaps the progress view for the details
			final CancellableThread fetchTask =
										new CancellableThread("Getting FileObject") {
				@Override
				public void run() {
					// Background priority keeps the file lookup from competing with UI work.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					final FileItem object = FileSystem.getFileItem(filePath);
					// If the user cancelled during the lookup, the found item is thrown away and
					// only the progress dialog is closed.
					if (isCancelled()) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
						return;
					}
					// Dialog and toast work must run on the UI thread, because this code runs on
					// the worker thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (object == null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								ToastHelper.show(activity, R.string.access_failed,
																Toast.LENGTH_LONG);
							} else {
								// If the progress dialog was already closed, the loaded item is
								// dropped and no details dialog appears.
								if (dialog.isShowing()) {
									progressView.setVisibility(View.GONE);
									dialog.dismiss();
									detailsController = new PropertyDialog2(showAsOverlay ?
										FileExplorerApplication.getInstance() : activity, object, showAsOverlay);
									showDialog();
								}
							}
						}
					});
				}
			};
			fetchTaskRef[0] = fetchTask;
			fetchTask.start();
			if (showAsOverlay) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			dialog.show();
		}
	}
	
	/**
	 * Needs detailsController to be set, which show checks before calling this.
	 */
	public void showDialog() {
		detailsController.setCallback(callback);
		View view = detailsController.getContentView();
		if (!usageAnalyseVisible) {
			view.findViewById(R.id.usage_analyse_row).setVisibility(View.GONE);
		}
		// Only local paths are checked against the trash, so remote items never get the restore
		// button.
		boolean inTrashcan = false;
		if (PathUtils.isLocalPath(detailsController.fileItem.getPath())) {
			inTrashcan = PathUtils.isTrashPath(detailsController.fileItem.getPath());
		}
		dialogBuilder.setView(view);
		if (inTrashcan && !restoreDisabled) {
			dialogBuilder.setNegativeButton(R.string.confirm_cancel, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogBuilder.setPositiveButton(R.string.action_restore, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					FileExplorerActivity activity = FileExplorerActivity.getInstance();
					if (activity != null) {
						LinkedList<FileItem> toRestores = new LinkedList<FileItem>();
						toRestores.add(detailsController.fileItem);
						// Restore runs as a task. The current page is refreshed on the UI thread
						// when the listener reports completed as 4 or 5.
						TaskLauncher.restore(activity, toRestores, new TaskStatusListener() {
							@Override
							public void onTaskStatusChange(DownloadTask task, int total, int completed) {
								if (completed == 4 || completed == 5) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											activity.refreshCurrentPage();
										}
									});
								}
							}
						});
					}
				}
			});
		} else {
			if (customButtons) {
				if (positiveButtonTextId != 0) {
					dialogBuilder.setPositiveButton(positiveButtonTextId, positiveButtonListener);
				}
				if (negativeButtonTextId != 0) {
					dialogBuilder.setNegativeButton(negativeButtonTextId, negativeButtonListener);
				}
			} else {
				dialogBuilder.setNeutralButton(R.string.confirm_cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			
		}
		// Runs however the dialog closes, so the controller is released even when a button
		// listener dismisses the dialog.
		dialogBuilder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (detailsController.isUsageAnalyseAllowed()) {
					FileExplorerActivity activity = FileExplorerActivity.getInstance();
					if (activity != null) {
						ExplorerPage currentPage = activity.getCurrentPage();
						if (currentPage != null) {
							currentPage.refresh(true);
						}
					}
				}
				detailsController.release();
			}
		});
		
		BaseDialog dialog = dialogBuilder.create();
		detailsController.dialog = dialog;
		// The window type is set before show so it applies when the window is added.
		if (showAsOverlay) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}
	
	public void setRestoreDisabled(boolean value) {
		restoreDisabled = value;
	}
	
	public void setCustomButtons(boolean enabled) {
		customButtons = enabled;
	}
	
	public void setNegativeButton(int textId,
			 									OnClickListener listener) {
		negativeButtonTextId = textId;
		negativeButtonListener = listener;
	}

	public void setPositiveButton(int textId,
			 									OnClickListener listener) {
		positiveButtonTextId = textId;
		positiveButtonListener = listener;
	}
	
	public void setUsageAnalyseVisible(boolean visible) {
		usageAnalyseVisible = visible;
	}
}
