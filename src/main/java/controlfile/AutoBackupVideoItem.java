/*
 * Video entry of the auto-backup screen. It shows its own icon and text, clears the video backup
 * flag when hasPremium() is false, and keeps switchBox equal to the stored flag.
 */
package controlfile;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;

public class AutoBackupVideoItem extends AutoBackupBaseFragment2 {
    @Override
    protected void initData() {
        super.initData();
        headImage.setImageResource(R.drawable.ic_video_backup_b);
        watchText.setText(R.string.watch_backup_video);
        boolean state = hasPremium();
        if (!state) {
            AppSettings2.getInstance().setBackupVideosEnabled(false);
        }
        switchBox.setChecked(AppSettings2.getInstance().isVideoBackupEnabled());
    }

    @Override
    protected boolean toggleSwitch() {
        // Flips the stored video flag and the switch together and returns the new state; for
        // example, stored false gives true.
        boolean currentStatus = isSwitchOn();
        AppSettings2.getInstance().setBackupVideosEnabled(!currentStatus);
        switchBox.setChecked(!currentStatus);
        return !currentStatus;
    }

    @Override
    protected boolean isSwitchOn() {
        // The stored setting, not the switch, is what counts as on.
        return AppSettings2.getInstance().isVideoBackupEnabled();
    }

    @Override
    protected int requestAccount() {
        // A video-specific constant; the image and music items return other values here and in
        // getBackupTypeId.
        return 4;
    }

    @Override
    protected int getTitleRes() {
        return R.string.auto_backup_video_text;
    }

    @Override
    protected long getLastBackupTime() {
        return AppSettings2.getInstance().getVideoBackupTime();
    }

    @Override
    public int getBackupTypeId() {
        return 2;
    }
}
