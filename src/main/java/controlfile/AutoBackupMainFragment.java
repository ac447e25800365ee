/*
 * Main auto-backup screen, with rows for image, video, document and music backup and a row for the
 * account. initData shows whether each type is enabled and which account is used. A type row opens
 * that type's fragment through AutoBackupActivity, and the account row starts chooseAccount. While
 * resumed, the fragment registers itself with AutoBackupManager as the task for each enabled type
 * and unregisters on pause. onStateChanged moves to the UI thread and shows a spinning flag for a
 * type whose state is 12, hiding the flag for any other state. The type numbers follow the code: 1
 * image, 2 video, 3 music, 4 document.
 */
package controlfile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.ui.autobackup.activity.AutoBackupActivity;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

public class AutoBackupMainFragment extends AutoBackupBaseFragment implements View.OnClickListener, BackupTask {

    private TextView imgPathText;
    private TextView videoPathText;
    private TextView filePathText;
    private TextView musicPathText;
    private TextView accountNameText;
    private TextView accountFlagText;

    private ImageView imgFlagIcon;
    private ImageView videoFlagIcon;
    private ImageView fileFlagIcon;
    private ImageView musicFlagIcon;

    /**
     * The running spinner for each type, kept so it can be cancelled before a new one starts or
     * when the state changes.
     */
    private Animator imgAnimator;
    private Animator videoAnimator;
    private Animator musicAnimator;
    private Animator fileAnimator;

    /**
     * Records which types this fragment registered for, so onPause removes only those tasks and
     * removes each one once.
     */
    private boolean imgRunning;
    private boolean musicRunning;
    private boolean videoRunning;
    private boolean fileRunning;

    @Override
    public void onResume() {
        super.onResume();
        AppSettings2 settings = AppSettings2.getInstance();
        if (settings.isDocumentBackupEnabled()) {
            fileRunning = true;
            observeBackupState(4);
        }
        if (settings.isImageBackupEnabled()) {
            imgRunning = true;
            observeBackupState(1);
        }
        if (settings.isAudioBackupEnabled()) {
            musicRunning = true;
            observeBackupState(3);
        }
        if (settings.isVideoBackupEnabled()) {
            videoRunning = true;
            observeBackupState(2);
        }

    }

    private void observeBackupState(int type) {
        // Pushes the current state first so the flag is correct at once, then registers this
        // fragment for later changes.
        onStateChanged(type, 9, AutoBackupManager.getInstance().getState(type));
        AutoBackupManager.getInstance().setTask(type, this);
    }

    @Override
    public void onPause() {
        // Unregisters while paused so state callbacks stop reaching a fragment that is not on
        // screen.
        super.onPause();
        if (imgRunning) {
            AutoBackupManager.getInstance().removeTask(1);
            imgRunning = false;
        }
        if (musicRunning) {
            AutoBackupManager.getInstance().removeTask(3);
            musicRunning = false;
        }
        if (videoRunning) {
            AutoBackupManager.getInstance().removeTask(2);
            videoRunning = false;
        }
        if (fileRunning) {
            AutoBackupManager.getInstance().removeTask(4);
            fileRunning = false;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.auto_backup_txt;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_autobackup_main;
    }

    @Override
    protected void bindViews(View root) {
        root.findViewById(R.id.img_backup_layout).setOnClickListener(this);
        root.findViewById(R.id.video_backup_layout).setOnClickListener(this);
        root.findViewById(R.id.file_backup_layout).setOnClickListener(this);
        root.findViewById(R.id.music_backup_layout).setOnClickListener(this);
        root.findViewById(R.id.account_setting_layout).setOnClickListener(this);

        imgPathText = (TextView) root.findViewById(R.id.img_path_tv);
        videoPathText = (TextView) root.findViewById(R.id.video_path_tv);
        filePathText = (TextView) root.findViewById(R.id.file_path_tv);
        musicPathText = (TextView) root.findViewById(R.id.music_path_tv);
        accountNameText = (TextView) root.findViewById(R.id.account_name_tv);
        accountFlagText = (TextView) root.findViewById(R.id.account_flag_tv);

        imgFlagIcon = (ImageView) root.findViewById(R.id.img_ab_flag);
        videoFlagIcon = (ImageView) root.findViewById(R.id.video_ab_flag);
        fileFlagIcon = (ImageView) root.findViewById(R.id.file_ab_flag);
        musicFlagIcon = (ImageView) root.findViewById(R.id.music_ab_flag);
    }

    @Override
    protected void initData() {
        AppSettings2 settings = AppSettings2.getInstance();
        // These labels are set once, in onActivityCreated; only the flag icons are refreshed on
        // each resume.
        setPathState(settings.isImageBackupEnabled(), imgPathText);
        setPathState(settings.isVideoBackupEnabled(), videoPathText);
        setPathState(settings.isDocumentBackupEnabled(), filePathText);
        setPathState(settings.isAudioBackupEnabled(), musicPathText);
        showAccountInfo();
        logPageAction("AbakMain", fromPage, "show");
    }

    private void setPathState(boolean connected, TextView textView) {
        textView.setText(connected ? R.string.auto_backup_enabled : R.string.auto_backup_unabled);
        textView.setTextColor(getResources().getColor(connected ? R.color.c_4467b2 : R.color.c_66000000));
    }

    @Override
    protected void onAccountChanged(String accountName) {
        // Account changed, check again
        showAccountInfo();
    }

    public void showAccountInfo() {
        // With no backup root, the name is hidden and a setup tip is shown; otherwise the name
        // appears with a switch-account prompt.
        FileItem account = AppSettings.getInstance().getBackupRoot(getActivity());
        if (account == null) {
            accountNameText.setVisibility(View.GONE);
            accountFlagText.setText(R.string.auto_backup_setting_gdrive_tips);
        } else {
            accountNameText.setVisibility(View.VISIBLE);
            accountNameText.setText(account.getName());
            accountFlagText.setText(R.string.auto_backup_switch_account);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The account row is handled on its own and returns before the fragment switch.
        if (id == R.id.account_setting_layout) {
            chooseAccount();
            logPageAction("AbakMain", fromPage, "swclk");
            return;
        }

        Fragment fragment = null;
        switch (id) {
            case R.id.img_backup_layout:
                fragment = new AutoBackupImageItem();
                break;
            case R.id.video_backup_layout:
                fragment = new AutoBackupVideoItem();
                break;
            case R.id.file_backup_layout:
                fragment = new AutoBackupFileFragment();
                break;
            case R.id.music_backup_layout:
                fragment = new AutoBackupMusicItem();
                break;
            default:
                break;
        }
        if (fragment != null) {
            Bundle args = new Bundle();
            // Passes "AbakMain" as the source, so the child screen logs where it was opened from.
            args.putString("from", "AbakMain");
            fragment.setArguments(args);
            ((AutoBackupActivity) getActivity()).showFragment(fragment);
        }
    }

    @Override
    protected void cancelStaleBackups() {
        // Checks all four types and restarts the job of each one whose saved backup state is 12;
        // other states are left alone.
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);

        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);
            if (AppSettings2.getInstance().getBackupState(type) == 12) {
                AutoBackupManager.getInstance().restartJob(type);
            }
        }
    }

    @Override
    public void onStateChanged(final int type, int jobId, final int state) {
        // Callbacks may arrive off the UI thread, so the icon update is posted to it.
        BackgroundExecutor.runOnUiThread(() -> updateFlagIcon(type, state));
    }

    private void updateFlagIcon(int type, int state) {
        // Skips the update when the fragment is hidden or its view is gone, so no detached views
        // are animated.
        if (!isVisible()) {
            return;
        }
        switch (type) {
            case 1:
                if (state == 12) {
                    imgFlagIcon.setVisibility(View.VISIBLE);
                    // The previous spinner is cancelled before a new one starts, so repeated
                    // state-12 callbacks do not stack endless animations.
                    stopAnimation(imgAnimator);
                    imgAnimator = startRotation(imgFlagIcon);
                } else {
                    imgFlagIcon.setVisibility(View.GONE);
                    stopAnimation(imgAnimator);
                }
                break;
            case 2:
                if (state == 12) {
                    videoFlagIcon.setVisibility(View.VISIBLE);
                    stopAnimation(videoAnimator);
                    videoAnimator = startRotation(videoFlagIcon);
                } else {
                    videoFlagIcon.setVisibility(View.GONE);
                    stopAnimation(videoAnimator);
                }
                break;
            case 3:
                if (state == 12) {
                    musicFlagIcon.setVisibility(View.VISIBLE);
                    stopAnimation(musicAnimator);
                    musicAnimator = startRotation(musicFlagIcon);
                } else {
                    musicFlagIcon.setVisibility(View.GONE);
                    stopAnimation(musicAnimator);
                }
                break;
            case 4:
                if (state == 12) {
                    fileFlagIcon.setVisibility(View.VISIBLE);
                    stopAnimation(fileAnimator);
                    fileAnimator = startRotation(fileFlagIcon);
                } else {
                    fileFlagIcon.setVisibility(View.GONE);
                    stopAnimation(fileAnimator);
                }
                break;
            default:
                break;
        }
    }

    private Animator startRotation(View view) {
        // One full turn every 900 ms at constant speed, repeating until stopAnimation cancels it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360f).setDuration(900);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        return animator;
    }

    private void stopAnimation(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onTimerTick(boolean running) {

    }

    @Override
    public void onProgress(BackupSettings.ProgressInfo info) {

    }
}
