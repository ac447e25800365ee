/*
 * Builds and maintains one grid cell for a DownloadTask: an icon, a progress panel driven by a
 * TaskProgressView, a done panel, a status button, a checkbox and a more button. bindTask detaches
 * any previous task's listeners, primes the progress view from the new task's saved progress,
 * attaches listeners and calls updateState. After that, the status listener re-runs updateState on
 * the UI handler whenever the bound task changes status. unbindTask clears the views and detaches,
 * so alternating bind and unbind lets one item be reused across tasks. Selection mode swaps the
 * more button for the checkbox and hides the status button.
 */
package controlfile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.CopyTaskListener;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.DownloadNotificationHolder;
import com.manager.explorer.ui.notification.NotificationItem;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.impl.local.LocalFileCreator;
import com.manager.fs.util.FileSizeFormatter;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskGridItem {
    private DownloadTask task;
    /**
     * Guards the task field where getProgressMessage reads it and where unbindTask clears it;
     * bindTask assigns the field without taking it.
     */
    private Object lock = new Object();

    /**
     * Taken from DownloadNotificationHolder.notifications, keyed by task id, so binding the same
     * task again reuses one item.
     */
    private NotificationItem notification = null;
    /**
     * Attached only to FileTask instances, but removed from every old task on rebind and unbind.
     */
    private CopyTaskListener popup = null;

    private ImageView iconView;
    private TextView statusText;
    private ImageView statusIcon;
    private CheckBox checkBox;
    private ViewGroup donePanel, progressPanel;
    private Context context;
    private View itemView;
    private ThemeManager theme;
    public ImageView moreButton;
    public View statusLayout;

    private TaskProgressView progressView;

    /**
     * Read by updateState to decide whether the status button shows; written only by
     * setSelectionMode.
     */
    private boolean selectionMode = false;

    public TaskGridItem(Context context, DownloadTask task) {
        this.context = context;
        theme = ThemeManager.getInstance();
        itemView = ThemedLayoutInflater.wrap(this.context).inflate(
                R.layout.task_grid_view_item, null);
        iconView = (ImageView) itemView.findViewById(R.id.task_icon);

        donePanel = (ViewGroup) itemView.findViewById(R.id.done_panel);
        progressPanel = (ViewGroup) itemView.findViewById(R.id.progress_panel);

        statusLayout = itemView.findViewById(R.id.task_item_status_ll);
        statusText = (TextView)itemView.findViewById(R.id.task_item_status_tv);
        statusIcon = (ImageView)itemView.findViewById(R.id.task_item_status_iv);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        
        TextView message = 
        	(TextView)itemView.findViewById(R.id.message);
        message.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_txt_color_bcc));
        moreButton = (ImageView) itemView.findViewById(R.id.grid_item_more_iv);
        popup = new CopyTaskListener((Activity)context);
        

        // The progress message is the bound task's title rather than the default file name taken
        // from pi.currentPath; it is null once unbindTask has cleared the task.
        progressView = new TaskProgressView((Activity)context,
                (ViewGroup)progressPanel){

        	@Override
        	protected String getProgressMessage(BackupSettings.ProgressInfo pi){
        		String targetName = null;
        		synchronized (lock) {
        			if(TaskGridItem.this.task != null){
        				try {
        					JSONObject argObj = TaskGridItem.this.task.getParams();
        					targetName = argObj.optString("title");
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
        		}
        		return targetName;
            }

        	@Override
            protected int getLayoutResId() {
                return R.id.progress_panel;
            }
        };

        // Called last so that every view and the progress view exist before the task is applied.
        bindTask(task);
    }

    public void bindTask(DownloadTask task) {
        DownloadTask oldTask = this.task;
        // Detaching first stops a reused cell from receiving updates of the task it showed before.
        if(oldTask != null) {
			oldTask.removeListener(statusListener);
            oldTask.removeListener(progressView.progressListener);
            oldTask.removeListener(popup);
        }
        
		progressView.setMessageNow(task.getParams().optString("title"));
        // a finished task (status 4) keeps its final state
        boolean isDone = task.getStatus() == 4;
        // Only unfinished tasks with saved progress prime the bar. A total of zero or less means
        // the size is unknown, so the bar spins instead of showing 0 of 0.
        if(!isDone && task.progress != null){
            if(task.progress.totalSize > 0){
                progressView.updateTotal(task.progress.totalSize);
                progressView.updateCompleted(task.progress.doneSize);
            } else {
            	progressView.showIndeterminate();
            }
        }
        // add listeners
        task.addListener(progressView.progressListener);
        task.addListener(statusListener);
        if(task instanceof FileTask){
            task.addListener(popup);
        }
        // Binding has a side effect: a PcsDownloadTask in status 1 is started, and one in status 3 is
        // resumed.
        if(task instanceof PcsDownloadTask){
            int status = task.getStatus();
            if(status == 1) {
                task.start();
            } else if(status == 3) {
                task.resume(); }
            
        }
        iconView.setImageDrawable(
        		IconLoader.getIcon(String.valueOf(MimeUtils.getFileType(
        				task.getParams().optString("title")))));
        // Assigned after the listeners are attached but before updateState, which reads this.task.
        // Until this line the status listener drops events, because it compares the sender against
        // this.task.
        this.task = task;
        // bind current task status
        updateState(task.getStatus());
        // Notifications are set up only for statuses 2 and 3, and the shared map is checked first
        // so a rebind does not create a second item.
        if (task.getStatus() == 2 || task.getStatus() == 3){
			notification = DownloadNotificationHolder.notifications.get(task.getId());
			if(notification == null){
				// A positive notificationId marks a posted system notification, which is cancelled
				// before the in-app NotificationItem is created.
				if (task.notificationId > 0) {
					// cancel the system notification
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(task.notificationId);
				}
				// The item removes itself from the shared map when its task finishes or is
				// cancelled, so a later bind creates a fresh one.
				notification = new NotificationItem((Activity) context, context.getString(R.string.action_download), task){
						@Override
						protected void onTaskFinished(DownloadTask task) {
							DownloadNotificationHolder.notifications.remove(Long.valueOf(task.getId()));
						}

						@Override
						protected void onTaskCancelled(DownloadTask task) {
							DownloadNotificationHolder.notifications.remove(Long.valueOf(task.getId()));
						}
					};
				DownloadNotificationHolder.notifications.put(task.getId(), notification);
			}
		}
    }

    public DownloadTask getTask() {
        return task;
    }

    public View getView() {
        return itemView;
    }

    /**
     * Resets the progress view and the selection look before detaching, so a reused cell shows no
     * old data; with no task bound it only resets the views.
     */
    public void unbindTask() {
        progressView.reset();
        setChecked(false);
        setSelectionMode(false);
        synchronized (lock) {
            if(this.task != null){
                this.task.removeListener(progressView.progressListener);
                this.task.removeListener(statusListener);
                this.task.removeListener(popup);
                this.task = null;
            }
        }
    }

    /**
     * Requires a bound task. PcsDownloadTask rows show a fixed percent text and no status button.
     */
    protected void updateState(final int status) {
    	// Shown again for every state, because a failed task with nothing transferred hides it
    	// further down.
    	progressView.showProgressBar();
        //set task icon
        iconView.setImageDrawable(IconLoader.getIcon(String.valueOf(MimeUtils.getFileType(task.getParams().optString("title")))));
        // PcsDownloadTask rows hide the status button even outside selection mode, which is why
        // only FileTask rows get play or pause icons below.
        if (task instanceof PcsDownloadTask) {
            progressView.setCustomPercentText(context.getString(R.string.download_pcs));
            progressView.percentView.setText(context.getString(R.string.download_pcs));
            statusLayout.setVisibility(View.INVISIBLE);
        } else {
            statusLayout.setVisibility(selectionMode ? View.INVISIBLE
                    : View.VISIBLE);
            progressView.setCustomPercentText(null);
        }
        switch (status) {
            case 1:
            case 3:
            case 5:
                // Statuses 1, 3 and 5 all show the progress panel with a start button.
                donePanel.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
                if(task instanceof FileTask) {
                    statusIcon.setImageResource(R.drawable.toolbar_play);
                    statusText.setText(context.getString(R.string.action_start));
                    // failed task: show the last known progress
                    if (status == 5 && task.progress != null) {
						// Replays the last progress through the listener, whose updates arrive
						// later through the handler. The fail text set next stays in place, so
						// both the direct and the posted updates show it. Skipped when
						// task.progress is null.
						progressView.progressListener.onProgress(task, task.progress);
						progressView.setCustomPercentText(context.getString(R.string.recommend_button_download_fail));
						progressView.updateTotal(task.progress.totalSize);
						progressView.updateCompleted(task.progress.doneSize);
						// With nothing transferred, the bar is hidden and the title takes the
						// message line, so a failure before the first byte shows only the title
						// and the fail text.
						if(task.progress.doneSize == 0l){
							progressView.hideProgressBar();
							progressView.setMessageNow(task.getParams().optString("title"));
						}

					}
                }
                break;
            case 2:
                donePanel.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
                progressView.setMessageNow(task.getParams().optString("title"));
                if(task instanceof FileTask){
                    progressView.setCustomPercentText(null);
                    statusIcon.setImageResource(R.drawable.toolbar_pause);
                    statusText.setText(context.getString(R.string.action_pause));
                }
                break;
            case 4:
                // The done panel is filled entirely from task parameters: title, target, size and
                // end_time.
                donePanel.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);

                TextView message = (TextView) donePanel.findViewById(R.id.message);
                TextView size = (TextView) donePanel.findViewById(R.id.size);
                TextView date = (TextView) donePanel.findViewById(R.id.date);

                message.setText(task.getParams().optString("title"));
                String target = task.getParams().optString("target");
                // Only local targets are checked on disk, so a remote target never gets the
                // removed styling.
                boolean sourceRemoved = PathUtils.isLocalPath(target)
                        && !LocalFileCreator.exists(target);
                if (sourceRemoved) {
                    message.setTextColor(theme
                            .getColor2(R.color.task_target_removed));
                    // The note is delete_sucessfully_message formatted with an empty argument,
                    // with double quotes stripped and the result trimmed, then added in
                    // parentheses after the title.
                    message.setText(message.getText()
                            + "  ("
                            + context.getString(R.string.delete_sucessfully_message,
                                    "").replaceAll("\"", "").trim()
                            + ")");
                } else {
                    message.setTextColor(theme
                            .getColor2(R.color.window_txt_color_bcc));
                }

                size.setText(FileSizeFormatter.formatSize(
                        task.getParams().optLong("size")));
                // A missing end_time gives optLong's default of 0, which formats as the epoch in
                // local time.
                date.setText(dateFormat.format(
                        new Date(task.getParams().optLong("end_time"))));
                
                statusIcon.setImageResource(R.drawable.toolbar_open);
                statusText.setText(context.getString(R.string.action_open));
                
                if(!selectionMode){
                    statusLayout.setVisibility(View.VISIBLE);
                }else{
                    statusLayout.setVisibility(View.INVISIBLE);
                }
                
                break;
        }
    }

    /**
     * Events for other tasks are dropped twice, here and again on the UI thread, because the cell
     * may be rebound or unbound between posting and running.
     */
    private TaskStatusListener statusListener = new TaskStatusListener() {
        @Override
        public void onTaskStatusChange(final DownloadTask t,
                                       int oldStatus,
                                       final int currentStatus) {
            if(t != TaskGridItem.this.task){
                return;
            }
            progressView.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(t == TaskGridItem.this.task)
                        updateState(currentStatus);
                }
            });
        }
    };
    
    /**
     * Shared by all items; SimpleDateFormat keeps mutable state, and here it is used only inside
     * updateState.
     */
    public static final DateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A checked row gets the pressed background colour; unchecking removes the background rather
     * than restoring a themed one.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        if(checked) {
            itemView.setBackgroundColor(ThemeManager.getInstance().getColor2(
                            R.color.window_bg_press_color));
        } else {
            itemView.setBackgroundDrawable(null);
        }
    }

    /**
     * Leaving selection mode does not show the status button again; that waits for the next
     * updateState.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if(this.selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }
    }
}
