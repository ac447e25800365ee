/*
 * Variant of BaseTaskHandler that drives an inline task row (progress bar, percent, size and date
 * texts, an icon and a button label) plus a notification that appears only when code 4 arrives. It
 * keeps its own copies of the views, callback, notification and totals, because its constructor
 * runs the base's empty constructor; base setters it does not override write base fields that its
 * handleMessage never reads. A state number moves to running, stopped, done or error as codes 4,
 * 7, 1 and 2 arrive, and updateButton redraws the icon and label for it. Codes 1 and 2 also
 * invalidate and refresh the file list at filePath.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.compress.CompressCallback;
import com.manager.explorer.pop.esclasses.ESImageView;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.notification.NotificationHelper;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.HistoryManager;
import com.manager.explorer.util.Logger;
import com.manager.explorer.view.FileListRefresher;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

public class NotifyTaskHandler extends BaseTaskHandler {
    private Context context;
    private CompressCallback callback;
    /**
     * Used as the bar maximum from setProgressBar on, so every progress value is a fraction of
     * Integer.MAX_VALUE.
     */
    private int maxProgress = Integer.MAX_VALUE;//对于底部百分比进度条的限制

    private ProgressBar progressBar = null;
    private TextView percentText;
    private TextView sizeText;
    private TextView dateText;
    private ImageView iconView;
    private TextView buttonText;
    private NotificationHelper notification;
    private long totalBytes = 0;
    private String totalSizeText = "";
    private String filePath;//解压后或压缩后的文件路径
    private String outputPath;
    private String notifyTitle;

    private String messageTemplate;

    /**
     * Starts at -1, which updateButton draws like the stopped and error states.
     */
    private int state = -1;//1：进行中 2：已停止 3：完成 4：错误

    //标记压缩还是解压
    private boolean compressMode = false;

    /**
     * No notification is made here; it is created only by code 4, which is why most other uses
     * check it for null.
     */
    public NotifyTaskHandler(Context cont, CompressCallback call, String messageTemp, boolean compressMode) {
        this.compressMode = compressMode;
        context = cont;
        callback = call;
        messageTemplate = messageTemp;
    }

    /**
     * Builds a fresh notification on each call, with the icon and title from compressMode and an
     * intent to FileExplorerActivity. The notifyTitle value must be set beforehand to appear as
     * its text, and showing it is left to code 4.
     */
    private void startNotification() {
        notification = new NotificationHelper(context);

        if (compressMode) {
            notification.setSmallIcon(R.drawable.notification_compress);
            notification.setTitle(context.getResources().getString(R.string.progress_compressing));
        } else {
            notification.setSmallIcon(R.drawable.notification_extract);
            notification.setTitle(context.getResources().getString(R.string.progress_decompressing));
        }

        notification.setOngoing(true);

        Intent intent = new Intent();
        intent.setClassName(FileExplorerApplication.getInstance().getPackageName(), FileExplorerActivity.class.getName());
        intent.putExtra("compress", true);
        intent.putExtra("application", FileExplorerApplication.getInstance().toString());
        intent.putExtra("notification_id", notification.getNotificationId());
        notification.setIntent(intent, true);

        notification.setText(notifyTitle);
    }

    public void setIconView(ImageView imageButton) {
        iconView = imageButton;
    }

    /**
     * Redraws the button for the current state when the label is attached; updateButton returns
     * early while iconView is null, so setIconView has to come first for this to take effect.
     */
    public void setButtonText(TextView textView) {
        buttonText = textView;
        updateButton(state);
    }

    /**
     * The maximum is applied at once, so the bar is already scaled when code 6 arrives.
     */
    @Override
    public void setProgressBar(ProgressBar bar) {
        progressBar = bar;
        progressBar.setMax(maxProgress);
    }

    @Override
    public void setPercentText(TextView textView) {
        percentText = textView;
    }

    public void setSizeText(TextView textView) {
        sizeText = textView;
    }

    public void setDateText(TextView textView) {
        dateText = textView;
    }

    /**
     * Before code 4 there is no notification, so the path is only stored for the code 1 broadcast;
     * after code 4 it replaces the notification text when there is no callback.
     */
    @Override
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;

        if (callback == null) {
            if (notification != null) {
                notification.setText(this.outputPath);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 2 marks the task as failed, redraws the button, and refreshes the listing at
        // filePath so partial output is shown.
        if (2 == msg.what) {
            String msgstr;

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
            state = 4;
            updateButton(state);
            FileListRefresher.invalidate(filePath);
            FileListRefresher.refresh(filePath);
            if (notification != null) {
                notification.cancel();
            }
        }

        // Code 1 ends the task; the bar is filled before the views are swapped out below.
        if (1 == msg.what) {
            progressBar.setProgress(maxProgress);
            if (notification != null) {
                notification.setProgress(maxProgress);
            }

            boolean zip = false;

            // Only a non-null result moves the state to done; otherwise the state keeps its
            // previous value.
            if (null != msg.obj) {
                ToastHelper.show(context, MessageFormat.format(context.getString(R.string.msg_finished_compressing_file), msg.obj.toString()), Toast.LENGTH_LONG);
                state = 3;
                updateButton(state);
            }

            if (msg.arg1 == 10) {
                zip = true;
            }

            // An arg1 of 10 broadcasts ARCHIVE_DONE with the output path instead of calling the
            // callback; the cast requires the context to be an Activity.
            if (zip) {
                Intent i = new Intent("com.manager.explorer.intent.action.ARCHIVE_DONE");
                i.putExtra("output_path", outputPath);
                ((Activity) context).sendBroadcast(i);
            } else if (callback != null) {
                callback.onFinished();
            }

            // The running notification is kept and turned into a finished one whose title follows
            // the zip flag, rather than being cancelled as in the base class.
            if (notification != null) {
                if (zip) {
                    notification.setTitle(context.getString(R.string.action_compress));
                } else {
                    notification.setTitle(context.getString(R.string.action_extract));
                }

                notification.setText(context.getString(R.string.notify_mission_complete));
                notification.show();
                notification.setOngoing(false);
            }

            FileListRefresher.invalidate(filePath);
            FileListRefresher.refresh(filePath);


            // The progress bar and percent are hidden and the size and date texts are shown in
            // their place; code 6 swaps them back.
            progressBar.setVisibility(View.GONE);
            sizeText.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.GONE);

            // For a created archive, the file at filePath supplies the size and last modified
            // time, the latter formatted as year, month and day separated by dots.
            if (zip) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                File file = new File(filePath);
                if (file.exists()) {
                    sizeText.setText(FileSizeFormatter.formatSize(file.length()));
                    try {
                        dateText.setText(format.format(file.lastModified()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Rating is triggered only for arg1 11 when the state is done here, either from a
            // non-null result just now or from an earlier code 1.
            if (11 == msg.arg1) {
                if (state == 3) {
                    RateHelper.onCompress(context);
                }
            }
        }

        // Code 7 removes the notification and marks the task stopped, so the button offers to
        // unzip again.
        if (7 == msg.what) {
            if (notification != null) {
                notification.cancel();
            }
            state = 2;
            updateButton(state);
        }

        if (3 == msg.what) {
            onTextMessage(msg.obj.toString());
        }

        // Code 4 creates and shows the notification, marks the task running, and sets the bar and
        // notification maximum; the notifyTitle value is read at this point.
        if (4 == msg.what) {
            startNotification();
            notification.show();
            state = 1;
            updateButton(state);


            totalBytes = FileSizeFormatter.getUnitDivisor(totalSize);
            totalSizeText = FileSizeFormatter.getUnitName(totalBytes);

            // Keeps the division below finite when the divisor is zero.
            if (totalBytes == 0) {
                totalBytes = 1;
            }

            double totalNumber = new BigDecimal((double) totalSize / (double) totalBytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            progressBar.setMax(maxProgress);
            notification.setMax(maxProgress);
        }

        // Code 6 reverses the view swap made by code 1, so progress views show while work
        // continues.
        if (6 == msg.what) {
            progressBar.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            percentText.setVisibility(View.VISIBLE);


            long newbytes = FileSizeFormatter.getUnitDivisor(doneSize);
            double newnumber = new BigDecimal((double) doneSize / (double) newbytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            // Uses the inherited public doneSize and totalSize, which this file reads but never
            // writes; 512 of 2048 gives 25.0.
            double percent = percentOf(doneSize, totalSize);

            // A done size past the total is shown as 98 percent instead of going over 100.
            if (doneSize > totalSize) {
                percent = 98;
            }

            int progress = (int) ((double) maxProgress * (percent / (double) 100));

            percentText.setText("" + percent + "%");

            // Below 100 percent a full value is pulled back to maxProgress - maxProgress / 10 =
            // 2147483647 - 214748364 = 1932735283, so only percent 100 fills the bar.
            if (percent < 100) {
                if (progress >= maxProgress) {
                    progress = maxProgress - maxProgress / 10;
                }

                progressBar.setProgress(progress);
                if (notification != null) {
                    notification.setProgress(progress);
                }
            } else {
                progressBar.setProgress(maxProgress);
                if (notification != null) {
                    notification.setProgress(maxProgress);
                }
            }
        }

        // Code 5 is ignored here; summary and error counts are not shown in this row.
        if (5 == msg.what) {
            return;
        }
    }

    /**
     * Same float-based rounding as the base version: a zero max gives 1, and otherwise the value
     * is rounded half-up to two decimals.
     */
    private static double percentOf(long value, long max) {
        if (max == 0) {
            return 1;
        }

        return new BigDecimal((float) value / (float) max * 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Only stores the title; it takes effect when code 4 builds the notification, and later calls
     * do not change a notification that is already shown.
     */
    @Override
    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    /**
     * Left empty, so code 3 has no visible effect in this class.
     */
    @Override
    public void onTextMessage(String msg) {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Maps a state to an icon and label; it does nothing until an icon view is attached, after
     * which buttonText must also be set.
     */
    private void updateButton(int state) {
        if (iconView == null) {
            return;
        }

        switch (state) {
            // Running state: this cast requires the icon to be an ESImageView, and it clears the
            // corner image before showing a tinted cancel icon.
            case 1:
                ((ESImageView) iconView).setTopCornerImage(null);
                iconView.invalidate();

                iconView.setImageDrawable(ThemeManager.getInstance().tintResourceDrawable(R.drawable.toolbar_cancel,
                        R.color.preference_summary_grey));

                buttonText.setText(context.getResources().getString(R.string.extract_btn_text_cancel));
                break;
            case 2:
                iconView.setImageResource(R.drawable.toolbar_extractto);
                buttonText.setText(context.getResources().getString(R.string.extract_btn_text_unzip));
                break;
            // Done state: compress mode offers unzip, while extract mode shows an open icon with a
            // red corner dot.
            case 3:
                if (compressMode) {
                    iconView.setImageResource(R.drawable.toolbar_extractto);
                    buttonText.setText(context.getResources().getString(R.string.extract_btn_text_unzip));
                } else {
                    iconView.setImageResource(R.drawable.toolbar_open);
                    if (iconView instanceof ESImageView) {
                        ((ESImageView) iconView).setTopCornerImage(context.getResources().getDrawable(R.drawable.home_new_red_point));
                        iconView.invalidate();
                    }
                    // Adds the extracted folder to history each time the done state is drawn in
                    // extract mode, including a redraw from setButtonText.
                    HistoryManager.getInstance().addHistory(filePath + "/");
                    buttonText.setText(context.getResources().getString(R.string.extract_btn_text_open));
                }
                break;
            case 4:
                iconView.setImageResource(R.drawable.toolbar_extractto);
                buttonText.setText(context.getResources().getString(R.string.extract_btn_text_unzip));
                break;
            default:
                iconView.setImageResource(R.drawable.toolbar_extractto);
                buttonText.setText(context.getResources().getString(R.string.extract_btn_text_unzip));
        }
    }

    /**
     * Returns -1 before the first state change, then 1 to 4 as codes 4, 7, 1 and 2 arrive.
     */
    public int getState() {
        return state;
    }
}
