/*
 * Takes a URL from the launching intent and downloads it either to local storage or through the
 * PCS account, with a progress holder for each download. onCreate checks the URI and its scheme.
 * When FeatureChecker reports PCS unavailable, it opens the local download dialog straight away;
 * otherwise it offers a two-item choice. The PCS path needs a stored refresh token and otherwise
 * runs the login prompt from showPcsLoginDialog. Results from activities started during that login
 * come back through onActivityResult to the active social login dialog. Local downloads pass
 * through a chain of overloads ending in buildLocalDownloadDialog, which builds, shows, binds and
 * starts the FileTask, and the public static helpers can be called from other activities.
 */
package com.manager.explorer.pop.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.utils.FeatureChecker;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.DownloadNotificationHolder;
import com.manager.explorer.ui.pcs.PcsAccountManager;
import com.manager.explorer.ui.pcs.PcsLoginHelper;
import com.manager.explorer.ui.pcs.PcsRegisterDialog;
import com.manager.explorer.ui.pcs.PcsSocialLoginDialog;
import com.manager.explorer.ui.pcs.PcsSocialLoginDialog.LoginCallback;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.impl.pcs.PcsFile;

import controlfile.ClipboardHelper;
import controlfile.FileTask;
import controlfile.PcsDownloadTask;
import controlfile.DownloadTask;
import controlfile.TaskResult;
import controlfile.DownloadListener;
import controlfile.TaskStatusListener;

import java.io.File;

public class DownloaderActivity extends BaseActivity {
    /**
     * Static, so every instance shares it, and each onCreate that passes the URI checks overwrites
     * it. The analytics listeners in downloadPcsFile and buildLocalDownloadDialog read it when a
     * task ends, so they log the type stored last, or null if none was stored yet.
     */
    private static String mimeType;
    private String url = null;
    private StatisticsManager analytics = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = StatisticsManager.getInstance();
        // The launch event is logged unless the intent carries the islocalopen extra set to true.
        if(!getIntent().getBooleanExtra("islocalopen", false)){
            analytics.logEvent("act3", "download_manager");
        }
        Uri uri = getIntent().getData();
        if (uri == null) {
            showToastResource(R.string.download_not_url_message);
            finish();
            return;
        }
        // Anything with a scheme outside the download set, such as a content or file URI, ends the
        // activity with a toast.
        if (!isDownloadUri(uri)) {
            ToastHelper.show(this, R.string.url_invalid, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The URL is used as given, so escapes like "%20" reach the tasks still encoded.
        url = uri.toString();
        // Stored in the static field before any task starts, so the analytics listeners see this
        // intent's type.
        mimeType = getIntent().getType();
        // Without PCS there is nothing to choose, so the local download dialog opens directly and
        // the choice dialog is never built.
        if(!FeatureChecker.isPcsAvailable())
        {
            showPcsDownloadDialog(url, mimeType);
            return;
        }
        // Shared by the choice dialog and the login dialogs, so backing out of any of them ends
        // the activity.
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.action_download);
        dialog.setOnCancelListener(cancelListener);
        dialog.setSelectable(false);
        dialog.setItems(new String[] {getString(R.string.download_now), getString(R.string.download_pcs),},
                -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the local download, whose dismiss listener finishes the
                        // activity. Item 1 is the PCS download.
                        if (which == 0) {
                            showPcsDownloadDialog(url, getIntent().getType());
                        } else {
                            // An empty token means no PCS login yet, so the login prompt comes
                            // first and the download starts from its callback.
                            String refreshToken = AppSettings.getInstance().getPcsRefreshToken();
                            if (StringUtils.isEmpty(refreshToken)) { // 去登陆网盘
                                LoginCallback callback = new LoginCallback() {
                                    @Override
                                    public void onLoginFinished(boolean viaPcs, String platform, String refreshToken) {
                                        // The download starts only when the login reports viaPcs
                                        // with a non-empty token. Any other result does nothing
                                        // further here.
                                        if (viaPcs && !StringUtils.isEmpty(refreshToken)) {
                                            downloadPcsFile(DownloaderActivity.this, url, true);
                                        }
                                    }
                                };
                                showPcsLoginDialog(DownloaderActivity.this, callback, cancelListener);
                            } else { // 已经登陆了网盘
                                downloadPcsFile(DownloaderActivity.this, url, true);
                            }
                        }
                        // Dismissing, unlike cancelling, does not run cancelListener, so the
                        // activity stays open while the download or login dialog that replaced
                        // this one takes over.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private static boolean isDownloadUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        return scheme.equalsIgnoreCase("ftp") || scheme.equalsIgnoreCase("ftps") || scheme.equalsIgnoreCase("sftp")
                || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
    }

    /**
     * Starts a local download of the activity's url to the default download path and finishes the
     * activity once its progress holder is dismissed.
     */
    private void showPcsDownloadDialog(String url, String type) {
        BaseDialog dialog = createDownloadDialog(this, this.url, type);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Builds a PcsDownloadTask from the stored refresh token and the URL and shows its holder. It
     * then adds the analytics listener before start, so the end of the task is logged as "pcs"
     * with its result code.
     */
    public static void downloadPcsFile(Activity activity, String url, boolean finishOnDismiss) {
        String refreshToken = AppSettings.getInstance().getPcsRefreshToken();
        final PcsDownloadTask task = new PcsDownloadTask(FileSystem.getInstance(activity), refreshToken, url);
        DownloadNotificationHolder dialog = createPcsTaskDialog(activity, task, finishOnDismiss);
        dialog.show();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onPostTask(DownloadTask task_, boolean succeeded) {
                AnalyticsEvents.logDownload("pcs", mimeType, task_.getResult().code);
            }
        };
        task.addListener(listener);
        task.start();

    }

    /**
     * Only a PcsFile supplies a name. Any other entry falls back to the constructor with an
     * empty name. No analytics listener is attached here.
     */
    public static void downloadPcsEntry(Activity activity, FileItem entry, boolean finishOnDismiss) {
        String fileName="";
        boolean isPcsEntry = entry instanceof PcsFile;
        if(isPcsEntry){
            PcsFile pcsFileEntry = (PcsFile) entry;
            fileName = pcsFileEntry.getName();
        }

        String refreshToken = AppSettings.getInstance().getPcsRefreshToken();
        PcsDownloadTask task = null;
        if (isPcsEntry) {
            task = new PcsDownloadTask(FileSystem.getInstance(activity), refreshToken, (PcsFile) entry);
        } else {
            task = new PcsDownloadTask(FileSystem.getInstance(activity), refreshToken, fileName);
        }

        // The label and the name are joined with no separator. For an entry that is not a PcsFile,
        // the name is "" and the description is the label alone.
        task.setDescription(activity.getString(R.string.action_download)+fileName);

        // The holder is created and shown before start, so it is bound when the task begins
        // reporting.
        DownloadNotificationHolder dialog = createPcsTaskDialog(activity, task, finishOnDismiss);
        dialog.show();
        task.start();

    }

    /**
     * Wraps a PCS task in a progress holder. Result codes map to messages, success copies the
     * item's path to the clipboard, and dismissing the holder cancels the task unless its status
     * is 4 and optionally finishes the activity.
     */
    private static DownloadNotificationHolder createPcsTaskDialog(final Activity activity, final PcsDownloadTask task,
            final boolean finishOnDismiss) {
        String title = activity.getString(R.string.download_pcs);
        // Built once from the task item's file name and used as the last fallback in
        // getErrorMessage.
        final String failureMessage = activity.getString(R.string.download_failure_message,
                PathUtils.getFileName(task.item.getName()));
        DownloadNotificationHolder dialog = new DownloadNotificationHolder(activity, title, task) {

            @Override
            protected String getErrorMessage(TaskResult result) {
                // The listed codes are checked first, so code 36013 returns its fixed text even
                // when data is set. Any other code returns a TaskError's message, else the text of
                // data, else failureMessage; a null result gives null.
                if (result != null) {
                    if (result.code == 2) {
                        return "系统错误";
                    } else if (result.code == 3) {
                        return "资源未找到";
                    } else if (result.code == 4) {
                        return "下载超时";
                    } else if (result.code == 5) {
                        return "下载失败";
                    } else if (result.code == 6) {
                        return "存储空间不够";
                    } else if (result.code == 7) {
                        return "任务已取消";
                    } else if (result.code == 36013) {
                        return "下载任务太多，添加失败";
                    } else if (result.code == 36020){
                        return "无效的下载源";
                    } else if (result.code == 36001){
                        return "错误的参数";
                    }else if (result.data != null) {
                        if (result.data instanceof TaskResult.TaskError) {
                            return ((TaskResult.TaskError) result.data).message;
                        }
                        return result.data.toString();
                    }

                    return failureMessage;
                }
                return null;
            }

            @Override
            protected void onTaskCompleted(DownloadTask task) {
                // The task is marked handled before the base class processes its completion.
                if (task instanceof PcsDownloadTask)
                    ((PcsDownloadTask) task).handled = true;
                super.onTaskCompleted(task);
            }

            @Override
            public void show() {
                this.minimize();
            }

            @Override
            protected void onTaskSucceeded(DownloadTask task_) {
                // Copies the formatted path of the downloaded item to the clipboard after success.
                String path = task.item.getPath();
                String text = PathUtils.formatPath(path);
                ClipboardHelper.getInstance().setText(text);
            }

            @Override
            protected String getSuccessMessage() {
                return activity.getString(R.string.download_sucessfully_message, PathUtils.getFileName(task.item.getName()));
            }

            @Override
            protected String getCancelMessage() {
                return activity.getString(R.string.download_cancel_message, task.item.getName());
            }
        };
        dialog.setAutoDismiss(false);
        dialog.setHelpMessage(activity.getString(R.string.download_pcs_progress_help));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A task in any status other than 4 is cancelled, so it does not keep running
                // after its holder closes.
                if (task.getStatus() != 4) {
                    task.cancel();
                }
                // Callers pass true when the activity exists only for this download, as onCreate
                // does.
                if (finishOnDismiss) {
                    activity.finish();
                }
            }
        });
        dialog.bindTask();
        return dialog;
    }

    /**
     * Uses the settings download path with resumable transfer, notification on, no title and no
     * auto-rename, through the overloads below.
     */
    public static BaseDialog createDownloadDialog(final Activity activity, String url, String mime) {
        return createDownloadDialogWithTitle(activity, url, mime, null);
    }

    public static BaseDialog createDownloadDialogWithTitle(final Activity activity, String url, String mime,
            String titleMsg) {
        return createDownloadDialogWithCallback(activity, AppSettings.getInstance().getDownloadPath(), url, null, true, mime, true, titleMsg);
    }

    /**
     * Same as buildLocalDownloadDialog with autoRename fixed to false.
     */
    public static BaseDialog createDownloadDialogWithCallback(final Activity activity, String downloadDir, String url,
            TaskStatusListener listener, boolean resumable, String mime, boolean showNotification, String titleMsg) {
        return buildLocalDownloadDialog(activity, downloadDir, url, listener, resumable, mime, showNotification, titleMsg, false);
    }

    public static BaseDialog buildLocalDownloadDialog(final Activity activity, final String downloadDir, final String url,
                                                            TaskStatusListener listener, boolean resumable, String mime, boolean showNotification, String titleMsg, boolean autoRename) {
        // Creates the directory and any missing parents before the task receives its absolute
        // path.
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String title = activity.getString(R.string.action_download);
        // The name shown in messages is URL-decoded, so ".../my%20file.zip" appears as "my
        // file.zip", while the task still gets the encoded URL.
        final String failureMessage = activity.getString(R.string.download_failure_message, Uri.decode(PathUtils.getFileName(url)));
        FileTask task = new FileTask(FileSystem.getInstance(activity), url, dir.getAbsolutePath(), resumable, mime);
        task.showNotification = showNotification;
        task.autoRename = autoRename;
        // The title info is set only for a non-empty titleMsg, so null or "" leaves the task
        // without one.
        if( StringUtils.isNotEmpty(titleMsg) ) {
            task.putInfo("title", titleMsg);
        }
        // The description is the download label, a space, then the decoded file name.
        task.setDescription(title.concat(" ").concat(Uri.decode(PathUtils.getFileName(url))));
        // The caller's listener is optional and is added ahead of the analytics listener.
        if (listener != null) {
            task.addListener(listener);
        }

        DownloadNotificationHolder dialog = new DownloadNotificationHolder(activity, title, task) {

            @Override
            protected void onTaskCanceled(DownloadTask task_) {
                // Any error from the delete is swallowed, so cancellation still finishes normally.
                try {
                    // remove the partially downloaded file
                    new File(((FileTask) task_).getFilePath()).delete();
                } catch (Exception e) {
                }
            }

            @Override
            protected String getErrorMessage(TaskResult result) {
                // Only a result that carries data reports failureMessage. A result without data,
                // or a null one, gives null.
                if (result != null && result.data != null) {
                    return failureMessage;
                }
                return null;
            }

            @Override
            protected String getSuccessMessage() {
                return getContext().getString(R.string.download_sucessfully_message, Uri.decode(PathUtils.getFileName(url)));
            }

            @Override
            protected String getCancelMessage() {
                return getContext().getString(R.string.download_cancel_message, Uri.decode(PathUtils.getFileName(url)));
            }
        };
        // Logs "local" with the result code and the static mimeType once the task ends.
        task.addListener(new DownloadListener() {

            @Override
            public void onPostTask(DownloadTask task, boolean success) {
                AnalyticsEvents.logDownload("local", mimeType, task.getResult().code);
            }
        });
        dialog.setAutoDismiss(false);
        // Order is show, bind, then start, so the holder is bound to the task before it can report
        // progress.
        dialog.show();
        dialog.bindTask();
        task.start();
        return dialog;
    }

    /**
     * Prompts to register or log in to PCS. Each button opens its own flow, passes on the callback
     * and cancel listener, then dismisses the prompt. When AppSettings holds an account, a middle
     * button also offers PcsLoginHelper; otherwise only register and login are shown.
     */
    public static void showPcsLoginDialog(final Activity activity, final LoginCallback callback,
            final DialogInterface.OnCancelListener cancelListener) {
        DialogInterface.OnClickListener registerListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PcsRegisterDialog dialog_ = new PcsRegisterDialog(activity);
                dialog_.setListener(callback);
                dialog_.setOnCancelListener(cancelListener);
                dialog_.showDialog(true);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PcsSocialLoginDialog dialog_ = new PcsSocialLoginDialog(activity);
                dialog_.setListener(callback);
                dialog_.setOnCancelListener(cancelListener);
                dialog_.show();
                // Registered so onActivityResult can route results back to this dialog.
                PcsAccountManager.getInstance().setActiveLoginDialog(dialog_);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener directlyLoginListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PcsLoginHelper loginHelper = new PcsLoginHelper(activity);
                loginHelper.startLogin();
                loginHelper.setCallback(callback);
                loginHelper.setOnCancelListener(cancelListener);
                dialog.dismiss();
            }
        };

        if (AppSettings.getInstance().getAccount() != null) {
            new BaseDialog.Builder(activity).setTitle(R.string.download_pcs).setMessage(R.string.pcs_share_login)
                    .setLeftButton(R.string.register, registerListener)
                    .setMiddleButton(R.string.toolbar_directly, directlyLoginListener)
                    .setRightButton(R.string.action_login, loginListener)
                    .setOnCancelListener(cancelListener).show();
        } else {
            new BaseDialog.Builder(activity).setTitle(R.string.download_pcs).setMessage(R.string.pcs_share_login)
                    .setNegativeButton(R.string.register, registerListener).setPositiveButton(R.string.action_login, loginListener)
                    .setOnCancelListener(cancelListener).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started during login go to the social login dialog registered in
        // showPcsLoginDialog. With none active, the result is dropped.
        PcsSocialLoginDialog dialog = PcsAccountManager.getInstance().getActiveLoginDialog();
        if (dialog != null) {
            dialog.handleActivityResult(requestCode, data, resultCode);
        }
    }
}
