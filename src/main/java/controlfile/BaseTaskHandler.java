/*
 * Drives a compress or extract task's progress display from Android messages. A worker posts
 * Message objects whose what code selects a branch in handleMessage, which then updates the
 * attached views, a system notification, toasts and the finishing callback. The public counters
 * totalSize, doneSize, fileCount, summaryText and errorCount are read by handleMessage, so they
 * need their values before the message that shows them is sent. The constructor shows an ongoing
 * notification at once: code 4 sets the bar maximum, code 6 moves the bar, and codes 1, 2 and 7
 * cancel the notification. The view setters must run before the codes that use those views arrive,
 * since handleMessage does not check the views for null.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.ShowDialogActivity;
import com.manager.explorer.ui.notification.NotificationHelper;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.Logger;
import com.manager.fs.util.FileSizeFormatter;

import java.math.BigDecimal;
import java.text.MessageFormat;

public class BaseTaskHandler extends Handler {
    private Context context;
    private com.manager.explorer.pop.app.compress.CompressCallback callback;
    private String messageTemplate;
    /**
     * Read by codes 4 and 6 but never written in this class; its starting value of 1 keeps the
     * divisions that use it nonzero until a caller assigns it.
     */
    public long totalSize = 1;
    public int fileCount = 0;
    public String titleText;
    public long doneSize = 0;
    public String summaryText;
    public int errorCount = 0;
    private long totalBytes = 0;
    private String totalSizeText = "";
    /**
     * Stays 0 until code 4 sets it to Integer.MAX_VALUE, so a code 6 that arrives before code 4
     * computes a progress of 0.
     */
    private int maxProgress = 0;
    private ProgressBar progressBar = null;

    private TextView detailText;
    private TextView countText;
    private TextView fileCountText;
    private TextView percentText;
    private TextView speedText;
    private TextView doneSizeText;
    private NotificationHelper notification;

    private String outputPath;
    private String archivePath;

    public BaseTaskHandler(){

    }

    /**
     * A null callback picks the compress icon and title, and a non-null one picks the extract
     * ones. The notification is built and shown right away, and its intent opens
     * ShowDialogActivity with the compress flag, the application's toString and the notification's
     * own id as extras.
     */
    public BaseTaskHandler(Context cont, com.manager.explorer.pop.app.compress.CompressCallback call, String messageTemp) {
        context = cont;
        callback = call;
        messageTemplate = messageTemp;
        notification = new NotificationHelper(context);
        if (callback == null) {
            notification.setSmallIcon(R.drawable.notification_compress);
            notification.setTitle(context.getResources().getString(R.string.progress_compressing));
        } else {
            notification.setSmallIcon(R.drawable.notification_extract);
            notification.setTitle(context.getResources().getString(R.string.progress_decompressing));
        } notification.setOngoing(true);
        Intent intent = new Intent();
        intent.setClassName(FileExplorerApplication.getInstance().getPackageName(), ShowDialogActivity.class.getName());
        intent.putExtra("compress", true);
        intent.putExtra("application", FileExplorerApplication.getInstance().toString());
        intent.putExtra("notification_id", notification.getNotificationId());
        notification.setIntent(intent, true);
        notification.show();
    }

    /**
     * Does nothing here; code 3 forwards the text of msg.obj to it.
     */
    public void onTextMessage(String msg) {

    }

    public void setDetailText(TextView textView) {
        detailText = textView;
    }

    public void setCountText(TextView textView) {
        countText = textView;
    }

    public void setFileCountText(TextView textView) {
        fileCountText = textView;
    }

    public void setProgressBar(ProgressBar bar) {
        progressBar = bar;
    }

    public void setPercentText(TextView textView) {
        percentText = textView;
    }

    public void setDoneSizeText(TextView textView) {
        doneSizeText = textView;
    }

    public void setSpeedText(TextView textView) {
        speedText = textView;
    }

    /**
     * Only with a null callback does the path also become the notification text; code 1 sends it
     * as output_path in its broadcast.
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;

        if (callback == null) {
            notification.setText(this.outputPath);
        }
    }

    /**
     * The archive the task reads or writes.
     */
    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 2 reports a failure: it logs and toasts the text, tells the callback that the task
        // is over, and removes the notification.
        if (2 == msg.what) {
            String msgstr;

            // A template with "{0}" gets msg.obj inserted, so "Failed: {0}" with "a.zip" gives
            // "Failed: a.zip"; otherwise the raw object text is used, and a null object prints as
            // "null".
            if (messageTemplate != null) {
                if (messageTemplate.indexOf("{0}") < 0)
                    msgstr = "" + msg.obj;
                else
                    msgstr = MessageFormat.format(messageTemplate, msg.obj);
            } else {
                msgstr = "" + msg.obj;
            }

            Logger.e("ArchiveHandler", msgstr);
            ToastHelper.show(context, msgstr, Toast.LENGTH_LONG);

            if (callback != null) {
                callback.onFinished();
            }
            notification.cancel();
        }

        // Code 1 ends the task: it fills the bar and the notification to maxProgress and toasts
        // the finished message only when msg.obj is non-null.
        if (1 == msg.what) {
            progressBar.setProgress(maxProgress);
            notification.setProgress(maxProgress);

            boolean zip = false;

            if (null != msg.obj) {
                ToastHelper.show(context, MessageFormat.format(context.getString(R.string.msg_finished_compressing_file), msg.obj.toString()), Toast.LENGTH_LONG);
            }

            // An arg1 of 10 sends the ARCHIVE_DONE broadcast instead of calling the callback; this
            // cast requires the context to be an Activity.
            if(msg.arg1 == 10){
                zip = true;
            }

            if(zip){
                Intent i = new Intent("com.manager.explorer.intent.action.ARCHIVE_DONE");
                i.putExtra("output_path", outputPath);
                ((Activity) context).sendBroadcast(i);
            }else if(callback != null){
                callback.onFinished();
            }

            notification.cancel();

            // Rating is triggered only for arg1 11 with a non-null result object.
            if (11 == msg.arg1) {
                if (msg.obj != null) {
                    RateHelper.onCompress(context);
                }
            }
        }

        // Code 7 only removes the notification; the views keep their last values.
        if (7 == msg.what) {
            notification.cancel();
        }

        if (3 == msg.what) {
            onTextMessage(msg.obj.toString());
        }

        // Code 4 shows the totals before progress starts and sets the bar maximum that code 6
        // scales against.
        if (4 == msg.what) {

            fileCountText.setText(fileCount + "");

            totalBytes = FileSizeFormatter.getUnitDivisor(totalSize);
            totalSizeText = FileSizeFormatter.getUnitName(totalBytes);

            // A zero divisor would make the division below infinite or NaN, so it is replaced by
            // 1.
            if(totalBytes == 0){
                totalBytes = 1;
            }

            // Rounded half-up to two decimals; if the divisor is 1024 for 1536 bytes, the text is
            // 1.5 followed by the unit name.
            double totalNumber = new BigDecimal((double)totalSize / (double)totalBytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            speedText.setText(totalNumber + totalSizeText);
            maxProgress = Integer.MAX_VALUE;
            progressBar.setMax(maxProgress);
            notification.setMax(maxProgress);
        }

        // Code 6 shows the done size in the same unit style and moves the bar to the completed
        // fraction.
        if (6 == msg.what) {
            long newbytes = FileSizeFormatter.getUnitDivisor(doneSize);
            String speedText = FileSizeFormatter.getUnitName(newbytes);
            double newnumber = new BigDecimal((double)doneSize / (double)newbytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            doneSizeText.setText(newnumber + speedText);

            double percent = percentOf(doneSize, totalSize);

            // A done size past the total would give more than 100 percent, so it is held at 98
            // instead.
            if(doneSize > totalSize){
                percent = 98;
            }

            // With maxProgress at Integer.MAX_VALUE and 25 percent, progress is (int) 536870911.75
            // = 536870911.
            int progress = (int) ((double)maxProgress * (percent / (double)100));

            percentText.setText("" + percent + "%");

            // Below 100 percent the bar never reaches full: a value at or above the maximum drops
            // to 90 percent of it, so only percent 100 fills the bar.
            if (percent < 100) {
                if(progress >= maxProgress){
                    progress = maxProgress - (maxProgress / 10);
                }

                progressBar.setProgress(progress);
                notification.setProgress(progress);
            } else {
                progressBar.setProgress(maxProgress);
                notification.setProgress(maxProgress);
            }
        }

        // Code 5 shows the summary text and error count set by the caller.
        if (5 == msg.what) {
            detailText.setText(summaryText);
            countText.setText("" + errorCount);
        }
    }

    /**
     * Divides as floats, so large byte counts lose precision before the percent is rounded to two
     * decimals; 512 of 2048 gives 25.0, 1 of 3 gives 33.33, and a zero max gives 1.
     */
    private static double percentOf(long value, long max) {
        if (max == 0) {
            return 1;
        }

        return new BigDecimal((float) value / (float) max * 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void setNotifyTitle(String notifyTitle) {
        notification.setText(notifyTitle);
    }
}
