/*
 * Image entry of the auto-backup screen. initData sets its header icon and watch text, turns image
 * backup off in AppSettings2 when hasPremium() is false, and then mirrors the stored flag in
 * switchBox.
 */
package controlfile;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;

public class AutoBackupImageItem extends AutoBackupBaseFragment2 {
    @Override
    protected void initData() {
        super.initData();
        headImage.setImageResource(R.drawable.ic_img_backup_b);
        watchText.setText(R.string.watch_backup_img);
        boolean state = hasPremium();
        if (!state) {
            AppSettings2.getInstance().setBackupPicturesEnabled(false);
        }
        switchBox.setChecked(AppSettings2.getInstance().isImageBackupEnabled());
    }

    @Override
    protected boolean toggleSwitch() {
        // Reads the stored flag, not the switch, and writes its inverse to both: a stored true
        // becomes false, the switch unchecks, and false is returned.
        boolean currentStatus = isSwitchOn();
        AppSettings2.getInstance().setBackupPicturesEnabled(!currentStatus);
        switchBox.setChecked(!currentStatus);
        return !currentStatus;
    }

    @Override
    protected boolean isSwitchOn() {
        return AppSettings2.getInstance().isImageBackupEnabled();
    }

    @Override
    protected int requestAccount() {
        // A per-type constant; the image, video and music items each return their own values here
        // and in getBackupTypeId.
        return 3;
    }

    @Override
    protected int getTitleRes() {
        return R.string.auto_backup_image_text;
    }

    @Override
    protected long getLastBackupTime() {
        return AppSettings2.getInstance().getImageBackupTime();
    }

    @Override
    public int getBackupTypeId() {
        return 1;
    }
}
