/*
 * Builds a dialog that takes a source URL and an optional file name, then starts a download from
 * them. The constructor inflates the layout and styles both fields, then picks its buttons by
 * FeatureChecker.isPcsAvailable(). When that is true, the confirm button runs a local FileTask
 * into the configured download path, and the cancel button hands the URL to a PcsDownloadTask,
 * asking for sign-in first when no refresh token is stored. Otherwise a single button passes the
 * URL and name on to DownloaderActivity.createDownloadDialogWithTitle. Every button checks the
 * name, then the URL through isValidUrl, and dismisses the dialog only when both pass.
 */
package controlfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.DownloaderActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.FeatureChecker;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.pcs.PcsSocialLoginDialog;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileSystem;
import com.manager.fs.util.FileNameUtil;

public class DownloadDialog extends BaseDialog {

    /**
     * Source field, filled from the constructor's url when that is non-empty; it is read again and
     * trimmed on every click.
     */
    private EditText locationEdit;
    /**
     * Optional name field: an empty value attaches no title, and a non-empty value must pass
     * FileNameUtil.isValidName before any download starts.
     */
    private EditText nameEdit;

    /**
     * Opens the dialog with the source field left as the layout defines it.
     */
    public DownloadDialog(final Activity activity) {
        this(activity, null);
    }

    public DownloadDialog(final Activity activity, String url) {
        super(activity);

        setTitle(R.string.action_download);
        View content = ThemedLayoutInflater.wrap(activity).inflate(R.layout.new_download,
                null);
        setContentView(content);


        // Six dp converted to pixels and used as the left and right padding of both fields; top
        // and bottom padding are set to zero.
        int paddingLR = DensityUtil.dpToPx(activity, 6.0F);
        locationEdit = (EditText) content.findViewById(R.id.download_location);
        // A null or empty url leaves the field untouched.
        if (StringUtils.isNotEmpty((CharSequence) url))
            locationEdit.setText(url);
        locationEdit.setTextColor(ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
        locationEdit.setBackgroundResource(R.drawable.popupbox_input_bg);
        locationEdit.setPadding(paddingLR, 0, paddingLR, 0);
        nameEdit = (EditText)content.findViewById(R.id.download_name);
        nameEdit.setTextColor(ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
        nameEdit.setBackgroundResource(R.drawable.popupbox_input_bg);
        nameEdit.setPadding(paddingLR, 0, paddingLR, 0);

        // Two-button mode: confirm downloads locally, and the cancel slot is reused as the
        // net-disk download action.
        if (FeatureChecker.isPcsAvailable()) {
            setConfirmButton(activity.getText(R.string.download_now),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Trimmed so spaces typed before or after the URL do not fail the
                            // scheme check.
                            String url = locationEdit.getText().toString().trim();
                            // The name is checked before the URL, so with both bad only the
                            // file-name toast shows; an empty name skips this check.
                            if((StringUtils.isNotEmpty(nameEdit.getText()))
                                    && (!FileNameUtil.isValidName(nameEdit.getText().toString()))){
                                ToastHelper.show(activity,
                                        activity.getString(R.string.msg_filename_has_spec_char),
                                        Toast.LENGTH_SHORT);
                                return;

                            }
                            // isValidUrl shows its own toast on failure, so this return leaves the
                            // dialog open with the user's input intact.
                            if (!isValidUrl(url))
                                return;
                            dialog.dismiss();
                            String downloadPath = AppSettings.getInstance().getDownloadPath();
                            String title = activity.getString(R.string.action_download);
                            // The task writes into the download path from AppSettings; the typed
                            // name is applied afterwards as the "title" info.
                            DownloadTask task = new FileTask(FileSystem
                                    .getInstance(activity), url,
                                    downloadPath, true, null
                            );
                            String filename = nameEdit.getText().toString();
                            // Without a typed name no title is set, and the task keeps whatever
                            // name it chooses itself.
                            if(StringUtils.isNotEmpty((CharSequence) filename))
                                task.putInfo("title", filename);
                            // The description is the localized download label, one space, then
                            // whatever PathUtils.getFileName returns for the URL.
                            task.setDescription(title.concat(" ").concat(
                                            PathUtils.getFileName(url)));
                            // Only reports the result code to analytics under the "local" source;
                            // it does not change the task.
                            task.addListener(new DownloadListener() {
                                @Override
                                public void onPostTask(DownloadTask task, boolean success) {
                                    AnalyticsEvents.logDownload("local", "", task.getResult().code);
                                }
                            });
                            task.start();

                        }
                    });
            // Runs the same name and URL checks as the confirm button, in the same order, before
            // anything is dismissed.
            setCancelButton(activity.getText(R.string.download_pcs),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if((StringUtils.isNotEmpty(nameEdit.getText()))
                                    && (!FileNameUtil.isValidName(nameEdit.getText().toString()))){
                                ToastHelper.show(activity,
                                        activity.getString(R.string.msg_filename_has_spec_char),
                                        Toast.LENGTH_SHORT);
                                return;

                            }
                            // Final so the login callback below can still use it after this
                            // handler has returned.
                            final String url = locationEdit.getText().toString().trim();
                            if (!isValidUrl(url))
                                return;
                            dialogInterface.dismiss();
                            PcsSocialLoginDialog.LoginCallback callback = null;
                            // The stored refresh token is passed to newPcsTask as the account id;
                            // an empty one routes through the login dialog first.
                            String accountId = AppSettings.getInstance().getPcsRefreshToken();
                            if (StringUtils.isEmpty((CharSequence) accountId)) {
                                // Starts the task only when login succeeded and returned a
                                // non-empty account id.
                                callback = new PcsSocialLoginDialog.LoginCallback() {
                                    @Override
                                    public void onLoginFinished(boolean result, String token, String accountId) {
                                        if (result && StringUtils.isNotEmpty((CharSequence) accountId))
                                            newPcsTask(activity, accountId, url).start();
                                    }
                                };
                                DownloaderActivity.showPcsLoginDialog(activity, callback, null);
                            } else {
                                // With a stored token the task starts at once, and its result is
                                // reported to analytics under "pcs".
                                final PcsDownloadTask task = newPcsTask(activity, accountId, url);
                                task.addListener(new DownloadListener() {
                                    @Override
                                    public void onPostTask(DownloadTask task, boolean success) {
                                        AnalyticsEvents.logDownload("pcs", "", task.getResult().code);
                                    }
                                });
                                task.start();
                            }

                        }
                    });
        } else {
        // Single-button mode hands the download to DownloaderActivity, passing the typed name as
        // it is, even when it is empty.
        setSingleButton(activity.getText(R.string.download_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if((StringUtils.isNotEmpty(nameEdit.getText()))
                                && (!FileNameUtil.isValidName(nameEdit.getText().toString()))){
                            ToastHelper.show(activity,
                                                activity.getString(R.string.msg_filename_has_spec_char),Toast.LENGTH_SHORT);
                                        return;
                                    }
                        String url = locationEdit.getText().toString().trim();
                        if (!isValidUrl(url))
                            return;
                        dialog.dismiss();
                        DownloaderActivity.createDownloadDialogWithTitle(activity, url, null,nameEdit.getText().toString());
                    }
                });
        }
        requestInputMethod();
    }

    /**
     * The net disk fetches url into the account signed in with token; a typed name titles it.
     */
    private PcsDownloadTask newPcsTask(Activity activity, String token, String url) {
        // The account id arrives through the parameter named token.
        PcsDownloadTask task = new PcsDownloadTask(FileSystem.getInstance(activity), token, url);
        if (StringUtils.isNotEmpty((CharSequence) nameEdit.getText().toString())) {
            task.putInfo("title", nameEdit.getText().toString());
        }
        return task;
    }

    private boolean isValidUrl(String url) {
        boolean valid = false;
        if (StringUtils.isNotEmpty((CharSequence) url)) {
            String lower = url.toLowerCase();
            if (lower.startsWith("ftp://")
                    || lower.startsWith("ftps://")
                    || lower.startsWith("sftp://")
                    || lower.startsWith("http://")
                    || lower.startsWith("https://")) {
                valid = true;
            }
        }

        // Callers return silently on false and rely on this toast to tell the user why nothing
        // happened.
        if (!valid)
            ToastHelper.show(getContext(), R.string.url_invalid, Toast.LENGTH_SHORT);
        return valid;
    }

}
