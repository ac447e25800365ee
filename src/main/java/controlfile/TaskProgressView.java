/*
 * Drives a progress layout made of a message line, a progress bar, and percent, completed and
 * total labels. The set… methods store a value in a field and post a message code to uiHandler,
 * whose handleMessage copies the stored value into the views, so they can be called off the UI
 * thread. The update… and show… methods and setMessageNow touch the views directly.
 * progressListener turns each ProgressInfo into set… calls, choosing between connecting, counting,
 * deleting, byte and count modes. Totals above the int range are divided by scale so the bar's int
 * max and progress stay in range.
 */
package controlfile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.view.BaseView;
import com.manager.fs.util.FileSizeFormatter;

import java.math.BigDecimal;

public class TaskProgressView extends BaseView {

	private int stage;
	private long total;
	private long completed;
	private String message;
	/**
	 * Set by a constructor message or by MSG_SHOW_COMPLETION. While it is true, MSG_UPDATE_MESSAGE
	 * and per-file messages are ignored; only reset clears it.
	 */
	private boolean finished;
	private long deleteTotal;
	private long deleteCompleted;
	
	/**
	 * Divisor that fits long totals into ProgressBar's int max; it stays 1 until a total exceeds
	 * Integer.MAX_VALUE.
	 */
	private int scale;
	/**
	 * When false, the labels show raw numbers instead of FileSizeFormatter sizes.
	 */
	boolean humanReadable = true;
	
	/**
	 * When non-empty, replaces the computed percent in updateCompletedView; the delete path
	 * ignores it.
	 */
	private String customPercentText;

	static public final int MSG_TOTAL_CHANGED		= 1;
	static public final int MSG_STAGE_CHANGED		= 3;
	static public final int MSG_UPDATE_COMPLETED	= 4;
	static public final int MSG_UPDATE_MESSAGE		= 5;
	static public final int MSG_SET_INDETERMINATE	= 6;
    static public final int MSG_DELETE_TOTAL_CHANGED		= 7;
    static public final int MSG_DELETE_COMPLETED_CHANGED		= 8;
    static public final int MSG_SHOW_COMPLETION	= 9;
    static public final int MSG_RESET				= 10;
	
	public TextView messageView;
	
	private ProgressBar progressBar;
	public TextView percentView, completedView, totalView;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds this view, so the view
	 * must be created on the UI thread.
	 */
	public final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOTAL_CHANGED:
				updateTotalView();
				break;
			case MSG_STAGE_CHANGED:
				onStageChanged();
				break;
			case MSG_UPDATE_COMPLETED:
				updateCompletedView();
				break;
			case MSG_UPDATE_MESSAGE:
				if (!finished)
					messageView.setText(message);
				break;
			case MSG_SET_INDETERMINATE:
				progressBar.setIndeterminate(true);
				break;
            case MSG_DELETE_TOTAL_CHANGED:
                updateDeleteTotalView();
                break;
            case MSG_DELETE_COMPLETED_CHANGED:
                updateDeleteCompletedView();
                break;
			case MSG_SHOW_COMPLETION:
				// Shows the current message and locks it against later MSG_UPDATE_MESSAGE posts.
				finished = true;
				messageView.setText(message);
				break;
			case MSG_RESET:
				reset();
				break;
			}
		}
	};

	public final BackupSettings progressListener = new BackupSettings() {
		@Override
		public void onProgress(DownloadTask worker, ProgressInfo pi) {
			// States 4 and 1 only change the message; state 3 fills the bar from the byte sizes;
			// every other state goes through the size or count branch.
			if (pi.state == 4){
				setMessage(context.getString(R.string.progress_connecting));// 正在连接..
			} else if (pi.state == 1){
				setMessage(context.getString(R.string.cal_file_count_and_size));// 正在计算文件数..
			} else if (pi.state == 3) {	// 如果正在删除资源文件...
				setMessage("Deleting the source ...");
				if (pi.totalSize > 0)
					setTotal(pi.totalSize);
				if (pi.doneSize >= 0)
					setCompleted(pi.doneSize);
			} else {
				if (pi.showSize) {
					if (pi.totalSize > 0) { // 判断总大小
						setTotal(pi.totalSize); // 设置总大小
						if (pi.doneSize >= 0) // 已拷贝的大小
							setCompleted(pi.doneSize);
					} else if (pi.deleteTotal > 0) {
						if (pi.deleteTotal > 0) {
							setDeleteTotal(pi.deleteTotal);
						}
						if (pi.deleteCompleted > 0) {
                            setDeleteCompleted(pi.deleteCompleted);
                        }
                    } else {
						startIndeterminate();
					}
				} else {
					// Count mode uses pi.totalCount and pi.doneCount instead of the byte sizes. With no
					// total, the bar goes indeterminate.
					if (pi.totalCount > 0) {
						setTotal(pi.totalCount);
						if (pi.doneCount >= 0) {
							setCompleted(pi.doneCount);
						}
					} else {
						startIndeterminate();
					}
						
				}
				
				if (pi.stage > 0)
		    		setStage(pi.stage);
				
				// The per-file message is skipped once finished, or when no current path is known,
				// so the previous message stays.
				if (!finished && !StringUtils.isEmpty((CharSequence) pi.currentPath)) {
					setMessage(getProgressMessage(pi));
				}
			}
		}
	};

	/**
	 * Default message: the file name that PathUtils.getFileName gives for the current path, or
	 * null when that path is empty; subclasses may override it.
	 */
	protected String getProgressMessage(BackupSettings.ProgressInfo pi) {
		if (!StringUtils.isEmpty((CharSequence) pi.currentPath)) {
			return PathUtils.getFileName(pi.currentPath);
		}
		return null;
	}

	/**
	 * A non-null message marks the view finished and lets the text wrap over several lines, so
	 * progress updates never replace it.
	 */
	public TaskProgressView(Activity context, ViewGroup root, String message) {
        super(context, root, root == null);
        
        scale = 1;
        total = completed = 0;
        customPercentText = null;
        
        messageView = (TextView)findViewById(R.id.message);
        
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        percentView = (TextView)findViewById(R.id.precent);
        completedView = (TextView)findViewById(R.id.completed);
        totalView = (TextView)findViewById(R.id.total);
        
        if (message != null) {
        	finished = true;
        	messageView.setText(message);
        	messageView.setSingleLine(false);
        }
	}
	
	public TaskProgressView(Activity context, ViewGroup root) {
		this(context, root, null);
	}

	public void startIndeterminate() {
		uiHandler.sendEmptyMessage(MSG_SET_INDETERMINATE);
	}
	
	public void setMessage(String message) {
		this.message = message;
		uiHandler.sendEmptyMessage(MSG_UPDATE_MESSAGE);
	}
	
	public void setTotal(long total) {
		this.total = total;
		uiHandler.sendEmptyMessage(MSG_TOTAL_CHANGED);
	}
	
	public void setCompleted(long completed) {
		this.completed = completed;
		uiHandler.sendEmptyMessage(MSG_UPDATE_COMPLETED);
	}

    public void setDeleteTotal(long total) {
        this.deleteTotal = total;
        uiHandler.sendEmptyMessage(MSG_DELETE_TOTAL_CHANGED);
    }

    public void setDeleteCompleted(long completed) {
        this.deleteCompleted = completed;
        uiHandler.sendEmptyMessage(MSG_DELETE_COMPLETED_CHANGED);
    }
	
	public void setStage(int stage) {
		this.stage = stage;
		uiHandler.sendEmptyMessage(MSG_STAGE_CHANGED);
	}
	
	/**
	 * Writes on the calling thread and ignores finished, unlike setMessage.
	 */
	public void setMessageNow(String message) {
		this.message = message;
		messageView.setText(this.message);
	}
	
	public void updateTotal(long total) {
		this.total = total;
		updateTotalView();
	}
	
	public void updateCompleted(long completed) {
		this.completed = completed;
		updateCompletedView();
	}
	
	public void showIndeterminate() {
		progressBar.setIndeterminate(true);
	}
	
	public void setCustomPercentText(String text) {
		customPercentText = text;
	}
	
	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs on the calling thread: the bar goes back to indeterminate, and all labels clear,
	 * including any custom percent text.
	 */
	public void reset() {
		stage = 0;
		total = 0;
		completed = 0;
		message = null;
		finished = false;
		deleteTotal = deleteCompleted = 0;
		customPercentText = null;
		scale = 1;
		
		progressBar.setIndeterminate(true);
		
		setTextSafe(totalView, null);
		setTextSafe(completedView, null);
		setTextSafe(percentView, null);
		setTextSafe(messageView, null);
	}
	
	private void updateTotalView() {
		String str = humanReadable ? 
			FileSizeFormatter.formatSize(total) :
				String.valueOf(total);
		
		if (totalView != null)
			totalView.setText(str);

		progressBar.setIndeterminate(false);

		// scale down so the maximum fits into an int
		if (total > Integer.MAX_VALUE)
			scale = (int) (total / Integer.MAX_VALUE + 1);
		// Example: a total of 3,000,000,000 exceeds 2,147,483,647, so scale becomes 2 and the
		// max is 1,500,000,000. Progress is divided by the same scale.
		progressBar.setMax((int) (total / scale));
	}

    private void updateCompletedView() {
		// Progress is divided by the scale set by the last total, so the ratio matches the bar's
		// max.
		progressBar.setProgress((int) (completed / scale));

		if (completedView != null) {
			String str = humanReadable ? 
					FileSizeFormatter.formatSize(completed) :
						String.valueOf(completed);
			completedView.setText(str);
		}

		if (StringUtils.isNotEmpty((CharSequence) customPercentText)) {
			percentView.setText(customPercentText);
		} else {
            // The percent is cut to an int: for example, 1 of 3 gives 33.33 from percentOf, shown
            // as "33%".
            double completeGroupPercent = percentOf(completed, total);
			String str = String.valueOf((int) completeGroupPercent) + "%";
			percentView.setText(str);
		}
	}

    private void updateDeleteTotalView() {
        String str = humanReadable ? FileSizeFormatter.formatSize(deleteTotal) : String
                .valueOf(deleteTotal);

        if (totalView != null)
            totalView.setText(str);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);

        // Unlike updateTotalView, scale is always recomputed here, so a deleteTotal below
        // Integer.MAX_VALUE sets it back to 1.
        scale = (int) (deleteTotal / Integer.MAX_VALUE + 1);
        progressBar.setMax((int) (deleteTotal / scale));
    }
    private void updateDeleteCompletedView() {
        progressBar.setProgress((int) (deleteCompleted / scale));

        if (completedView != null) {
            String str = humanReadable ? FileSizeFormatter.formatSize(deleteCompleted)
                    : String.valueOf(deleteCompleted);
            completedView.setText(str);
        }
        double completeGroupPercent = percentOf(deleteCompleted, deleteTotal);
        String str = String.valueOf((int)completeGroupPercent) + "%";
        percentView.setText(str);
    }
	/**
	 * A current value at or above total gives 100; otherwise the float ratio is rounded half-up to
	 * two decimals.
	 */
	private double percentOf(long current, long total) {
	    if (total == 0l) {
            return 1d;
        }
	    if (current >= total) {
            return 100d;
        }
        float result = (float) current / total * 100f;
        return new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
	}

	private void setTextSafe(TextView text, String value) {
		if (text != null)
			text.setText(value);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.progress;
	}

	private void onStageChanged() {
		// stage changes are not shown
	}
}
