/*
 * Shows a non-cancelable popup that follows one DownloadTask. The constructor registers the
 * progress view's listener and a status listener on the task, then picks Hide, Pause or Resume,
 * and Cancel buttons from whether the task can pause and from its current status. When the status
 * becomes succeeded (4) or cancelled (5), the status listener posts a toast or a not-enough-space
 * dialog through the handler and closes the popup. Hiding removes only the progress listener, so
 * the status listener keeps reporting the final result after the popup is gone. Subclasses can
 * change the messages and hook into success or cancellation.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.CopyTaskListener;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.view.ProgressView;

import controlfile.DownloadTask;
import controlfile.TaskResult;
import controlfile.TaskStatusListener;

/**
 *         管理需要进度指示的任务
 */
public class TaskProgressDialog extends PopupDialog  {

	private ProgressView progressPanel;
	private DownloadTask task;
	private Context context;
	private Handler handler;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Set only by a real dismiss of a shown popup; the status listener checks it so a popup the
	 * user already hid is not dismissed again when the task ends.
	 */
	private boolean dismissed = false;

	public TaskProgressDialog(final Context context, String title, String msg, final DownloadTask task) {
		super(context);
		this.context = context;

		// The back key and outside taps cannot close it; only the buttons or a final task status
		// do.
		setCancelable(false);
		setTitle(title);

		progressPanel = new ProgressView(context, null, msg);
		setContentView(progressPanel.getRootView());

		// A no-argument Handler binds to the looper of the thread running the constructor, so
		// every toast and dialog posted through it runs there.
		handler = new Handler();

		// add copy task listener
		task.addListener(new CopyTaskListener(context));

		// Hide only closes the popup; the task keeps running and its status listener stays
		// registered.
		hideListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}

		};

		stopListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A task that refuses to stop ignores the button, and the popup stays open.
				if (task.canStop()) {
					dismiss();
					task.cancel();
				}
			}

		};

		pauseListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (task.supportsPause()) {
					task.pause();
					// Swaps the neutral button to Resume; resumeListener swaps it back. Each field
					// is read at click time, by which point the constructor has assigned both.
					setNeutralButton(getString(R.string.overwrite_resume_title), resumeListener);
				}
			}
		};

		resumeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (task.supportsPause()) {
					task.resume();
					setNeutralButton(getString(R.string.action_pause), pauseListener);
				}
			}
		};

		// Only pause-capable tasks get a neutral button. Its label starts as Resume when the task
		// is already paused (status 3) and as Pause otherwise.
		if (task.supportsPause()) {
			setConfirmButton(getString(R.string.action_hide), hideListener);

			// status 3: paused
			if (task.getStatus() == 3) {
				setNeutralButton(getString(R.string.overwrite_resume_title), resumeListener);
			} else {
				setNeutralButton(getString(R.string.action_pause), pauseListener);
			}

			setCancelButton(getString(R.string.confirm_cancel), stopListener);
		} else {
			setConfirmButton(getString(R.string.action_hide), hideListener);
			setCancelButton(getString(R.string.confirm_cancel), stopListener);
		}

		task.addListener(progressPanel.listener);
		// taskListener is a field initializer, which runs after super(context) and before this
		// body, so it is already non-null here.
		task.addListener(taskListener);
		this.task = task;

		// Replays the last known progress so the panel shows it at once instead of waiting for the
		// next update.
		if (task.progress != null) {
			progressPanel.listener.onProgress(task, task.progress);
		}
	}

	public TaskProgressDialog(final Context context, String title, final DownloadTask task) {
		this(context, title, null, task);
		setCancelable(false);
	}

	private void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastHelper.show(getContext(), text, Toast.LENGTH_LONG);
			}
		});
	}

	// task monitor listener
	private TaskStatusListener taskListener = new TaskStatusListener() {

		public void onTaskStatusChange(final DownloadTask task, int oldStatus, int newStatus) {
			// status 4: succeeded
			if (newStatus == 4) {
				try {
					// Exceptions while building or posting the success text are only printed, so
					// the dismissal and onTaskSuccess still run.
					final String text = successMessage();
					if (!StringUtils.isEmpty(text))
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastHelper.show(getContext(), text, Toast.LENGTH_LONG);
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!dismissed) {
					dismiss();
				}

				// operation to be done after success
				onTaskSuccess(task);
			// status 5: cancelled
			} else if (newStatus == 5) {
				// A non-null error message from the result replaces the generic cancel text and
				// triggers onTaskCancelled; otherwise cancelMessage supplies the description
				// followed by the cancel string.
				String text = taskMessage(task.getResult());
				if (text != null) {
					// operation when cancelled
					onTaskCancelled(task);
				} else {
					text = cancelMessage();
				}

				if (!StringUtils.isEmpty(text)) {
					// code 12: not enough space
					if (task.getResult().code == 12) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Long[] info = (Long[]) taskData(task.getResult());
								new SpaceNotEnoughDialog(context, info[0].longValue(), info[1].longValue()).show();
							}
						});

					} else {
						// Codes 13 and 14 replace whatever message was chosen with a fixed
						// resource string.
						if (task.getResult().code == 13) {
							text = getContext().getString(R.string.copy_subdirectory);
						} else if (task.getResult().code == 14) {
							text = getContext().getString(R.string.move_subdirectory);
						}
						showToast(text);
					}
				}

				if (!dismissed) {
					dismiss();
				}
			}

		}
	};

	protected String successMessage() {
		return this.task.getDescription() + " " + getString(R.string.progress_success);
	}

	protected String cancelMessage() {
		return this.task.getDescription() + " " + getString(R.string.progress_cancel);
	}

	/**
	 * TaskResult中有错误提示，则返回提示内容
	 * @param result TaskResult
	 * @return null表示没有错误提示，TaskResult仅包含一个错误码、或者没有错误码
	 */
	protected String taskMessage(TaskResult result) {
		// Assumes result.data is a TaskResult.TaskError whenever it is non-null.
		return result != null && result.data != null ? ((TaskResult.TaskError) result.data).message : null;
	}
	/**
	 * 返回TaskResult中附带的数据
	 * @param result TaskResult
	 * @return 没有附带数据时返回-1
	 */
	protected Object taskData(TaskResult result) {
		// Uses the same cast as taskMessage and returns Integer -1 when there is no result or no
		// data.
		return result != null && result.data != null ? ((TaskResult.TaskError) result.data).data : Integer.valueOf(-1);
	}

	/**
	 * called after the task succeeded
	 */
	protected void onTaskSuccess(DownloadTask task) {
	}

	/**
	 * called when a cancelled task carries an error message
	 */
	protected void onTaskCancelled(DownloadTask task) {
	}

	private DialogInterface.OnClickListener hideListener;

	/**
	 * Public and final so callers can reuse the cancel action; it is assigned exactly once, in the
	 * constructor.
	 */
	public final DialogInterface.OnClickListener stopListener;

	private DialogInterface.OnClickListener pauseListener;

	private DialogInterface.OnClickListener resumeListener;

	@Override
	public void dismiss() {
		// A popup that is not showing skips the real dismiss but still notifies the stored
		// listener, so callers learn of the close even if the popup never appeared; dismissed
		// stays false in that case.
		if (!isShowing()) {
			if (dismissListener != null)
				dismissListener.onDismiss(this);
			return;
		}
		dismissed = true;
		// Only the progress listener is removed; taskListener stays on the task so it can report
		// the final status.
		task.removeListener(progressPanel.listener);
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// Kept in a field so dismiss can call it directly when the popup is not showing.
		dismissListener = listener;
		super.setOnDismissListener(listener);
	}

}
