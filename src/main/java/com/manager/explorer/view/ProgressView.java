/*
 * Shows the progress of a transfer or delete job as a bar, a percentage, done and total values, a
 * speed and a message line. Each setter only stores its value in a field and posts an integer code
 * to the handler. When the handler runs it reads those fields and updates the widgets, so the view
 * changes only from the handler. The listener turns each BackupSettings.ProgressInfo report into
 * setter calls, based on its state and flags. The source pair (long) and the second pair (int)
 * drive the same bar and labels, so whichever pair was posted last is the one shown.
 */
package com.manager.explorer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.BackupSettings;
import controlfile.DownloadTask;

import java.math.BigDecimal;

public class ProgressView extends BaseView {

    /**
     * Total for the main pass. The listener fills it with bytes or with an item count, depending
     * on info.showSize. When humanReadable is set it is formatted as a size either way.
     */
    private long sourceTotal = 0;

    private long sourceDone = 0;

    /**
     * Held as an int: setSecondTotal casts its long argument, so values beyond the int range are
     * truncated.
     */
    private int secondTotal;

    private int secondDone;

    private int speedValue;

    /**
     * Set by a constructor message or by code 9. While set, code 5 and the path-based messages
     * from the listener leave messageView unchanged.
     */
    private boolean messageLocked;

    //show the size as human readable way.
    boolean humanReadable = true;

    private String message;

    public TextView messageView;
    public TextView percentText;
    public TextView completedText;
    public TextView totalText;
    public TextView speedText;

    private ProgressBar progressBar;
    private View percentFoot;
    private View speedFoot;

    public ProgressView(Context context, ViewGroup owner, String message) {
        super(context, owner, owner == null);

        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        percentText = (TextView) findViewById(R.id.precent);
        completedText = (TextView) findViewById(R.id.completed);
        totalText = (TextView) findViewById(R.id.total);
        speedText = (TextView) findViewById(R.id.speed);
        percentFoot = findViewById(R.id.foot_percent);
        speedFoot = findViewById(R.id.foot_speed);
        // A caller-supplied message pins the message line for the view's whole life and lets it
        // wrap over several lines.
        if (message != null) {
            messageLocked = true;
            messageView.setText(message);
            messageView.setSingleLine(false);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.progress;
    }

    public void showIndeterminate() {
        handler.sendEmptyMessage(6);
    }

    public void setMessage(String message) {
        this.message = message;
        handler.sendEmptyMessage(5);
    }

    /**
     * The value is read when the handler processes code 1, not when the message is posted. Several
     * rapid calls can therefore all show the latest value.
     */
    public void setSourceTotal(long value) {
        sourceTotal = value;
        handler.sendEmptyMessage(1);
    }

    public void setSourceDone(long value) {
        sourceDone = value;
        handler.sendEmptyMessage(4);
    }

    public void setSecondTotal(long value) {
        secondTotal = (int) value;
        handler.sendEmptyMessage(7);
    }

    public void setSecondDone(long value) {
        secondDone = (int) value;
        handler.sendEmptyMessage(8);
    }

    public void setSpeed(int speed) {
        speedValue = speed;
        handler.sendEmptyMessage(3);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this view. All widget changes happen in handleMessage on that thread.
     */
    public final Handler handler = new Handler() {

        // Divisor that keeps the bar's max and progress within int. For example, a total of
        // 5,000,000,000 exceeds 2,147,483,647, so unit becomes 100 and the max becomes 50,000,000.
        // A done value of 2,500,000,000 then gives progress 25,000,000. Once raised, unit is never
        // reset.
        private int unit = 1;

        private void setTextIfPresent(TextView textView, String text) {
            if (textView != null) {
                textView.setText(text);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String total = humanReadable ? FileSizeFormatter.formatSize(sourceTotal) : String.valueOf(sourceTotal);
                    if (percentFoot != null) {
                        percentFoot.setVisibility(View.VISIBLE);
                    }
                    if (totalText != null) {
                        totalText.setText(total);
                    }
                    // A known total switches the bar out of the indeterminate mode set by code 6
                    // or code 10.
                    progressBar.setIndeterminate(false);
                    if (sourceTotal > Integer.MAX_VALUE) {
                        unit = 100;
                    }
                    progressBar.setMax((int) (sourceTotal / unit));
                }
                break;

                case 3: {
                    if (speedFoot != null) {
                        speedFoot.setVisibility(View.VISIBLE);
                    }
                    if (speedText != null) {
                        String humanReadableSpeed = humanReadable ? FileSizeFormatter.formatSize(speedValue) : String.valueOf(speedValue);
                        speedText.setText(humanReadableSpeed + "/s");
                    }
                }
                break;
                case 4: {
                    progressBar.setProgress((int) (sourceDone / unit));
                    if (completedText != null) {
                        String completed = humanReadable ? FileSizeFormatter.formatSize(sourceDone) : String.valueOf(sourceDone);
                        completedText.setText(completed);
                    }
                    // The int cast truncates the rounded value. For example, done 1 of total 3
                    // gives 33.33, shown as "33%". A total of 0 shows "1%".
                    String precent = String.valueOf((int) computePercent(sourceDone, sourceTotal)) + "%";
                    percentText.setText(precent);
                }
                break;
                case 5:
                    if (!messageLocked) {
                        messageView.setText(message);
                    }
                    break;
                case 6:
                    progressBar.setIndeterminate(true);
                    break;
                case 7: {
                    String total = humanReadable ? FileSizeFormatter.formatSize(secondTotal) : String.valueOf(secondTotal);
                    if (percentFoot != null) {
                        percentFoot.setVisibility(View.VISIBLE);
                    }
                    if (totalText != null) {
                        totalText.setText(total);
                    }

                    // Only the second-pass path forces the bar visible.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(false);

                    if (secondTotal > Integer.MAX_VALUE) {
                        unit = 100;
                    }
                    progressBar.setMax(secondTotal / unit);
                }
                break;
                case 8: {
                    progressBar.setProgress(secondDone / unit);
                    if (completedText != null) {
                        String completed = humanReadable ? FileSizeFormatter.formatSize(secondDone) : String.valueOf(secondDone);
                        completedText.setText(completed);
                    }
                    String precent = String.valueOf((int) computePercent(secondDone, secondTotal)) + "%";
                    percentText.setText(precent);
                }
                break;
                // Code 9 locks the message line and shows the current message. After this, code 5
                // no longer changes it.
                case 9: {
                    messageLocked = true;
                    messageView.setText(message);
                }
                break;
                // Resets the panel: the bar goes back to indeterminate, and every label that
                // exists is cleared to null.
                case 10: {
                    progressBar.setIndeterminate(true);
                    setTextIfPresent(totalText, null);
                    setTextIfPresent(completedText, null);
                    setTextIfPresent(percentText, null);
                    setTextIfPresent(messageView, null);
                    setTextIfPresent(speedText, null);
                }
                break;
            }
        }
    };

    public final BackupSettings listener = new BackupSettings() {
        @Override
        public void onProgress(DownloadTask task, BackupSettings.ProgressInfo info) {
            // States 4 and 1 only change the message line and return, so no counts or speed are
            // applied for them.
            if (info.state == 4) {
                setMessage(context.getString(R.string.progress_connecting));
                return;
            }

            if (info.state == 1) {
                setMessage(context.getString(R.string.cal_file_count_and_size));
                return;
            }

            // The delete state reuses the source pair for its numbers. Its message does not go
            // through the lock check in this method, but code 5 still honours the lock.
            if (info.state == 3) {
                setMessage("Deleting the source ...");
                if (info.totalSize > 0) {
                    setSourceTotal(info.totalSize);
                }

                if (info.doneSize >= 0) {
                    setSourceDone(info.doneSize);
                }
                return;
            }

            // showSize chooses byte sizes. Otherwise item counts feed the same source pair.
            if (info.showSize) {
                if (info.totalSize > 0) {
                    setSourceTotal(info.totalSize);
                    if (info.doneSize >= 0) {
                        setSourceDone(info.doneSize);
                    }
                } else if (info.deleteTotal > 0) {
                    if (info.deleteTotal > 0) {
                        setSecondTotal(info.deleteTotal);
                    }

                    // Unlike doneSize, a zero deleteCompleted is not posted, so the previous done
                    // value stays on screen.
                    if (info.deleteCompleted > 0) {
                        setSecondDone(info.deleteCompleted);
                    }
                } else {
                    showIndeterminate();
                }
            } else {
                if (info.totalCount > 0) {
                    setSourceTotal(info.totalCount);
                    if (info.doneCount >= 0) {
                        setSourceDone(info.doneCount);
                    }
                } else {
                    showIndeterminate();
                }
            }

            // A speed of zero or less is skipped, so the last shown speed remains.
            if (info.speed > 0) {
                setSpeed(info.speed);
            }

            // Checking the lock here avoids building a display name that code 5 would discard
            // anyway.
            if (!messageLocked && !StringUtils.isEmpty(info.currentPath)) {
                setMessage(formatMessage(info));
            }
        }
    };

    /**
     * Protected, so subclasses can change how the current path is turned into the message line. An
     * empty path yields null.
     */
    protected String formatMessage(BackupSettings.ProgressInfo info) {
        if (!StringUtils.isEmpty(info.currentPath)) {
            return PathUtils.getDisplayName(info.currentPath);
        } else {
            return null;
        }
    }

    /**
     * 结果是 [0-100]
     */
    private double computePercent(long done, long total) {
        // With no total, this returns 1.0 rather than a ratio, so the display reads "1%".
        if (total == 0) {
            return 1.0;
        }

        // Both values are converted to float, which loses precision for very large byte counts.
        // The result is then rounded half-up to two decimals. For example, 1 of 8 gives 12.50.
        float t = total;
        float d = done;
        BigDecimal b1 = new BigDecimal(d / t * 100).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b1.doubleValue();
    }
}
