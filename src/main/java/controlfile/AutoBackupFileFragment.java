/*
 * Fills the base screen for backup type 4, storing its switch and last backup time in
 * AppSettings2's document-backup settings and using account request code 2. Setup forces the
 * switch off when there is no premium. When the arguments carry a "folder_path" list, setup also
 * offers to add those folders in a confirmation dialog. On confirmation the dialog skips paths
 * that are already stored, adds the rest up to 10 stored folders in total, and then updates the
 * path count.
 */
package controlfile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoBackupFileFragment extends AutoBackupBaseFragment2 {

    @Override
    protected void initData() {
        super.initData();
        headImage.setImageResource(R.drawable.ic_file_backup_b);
        watchText.setText(R.string.watch_backup_file);
        // Without premium the stored switch is forced off before the checkbox is synced, so the
        // checkbox never shows on without premium.
        if (!hasPremium()) {
            AppSettings2.getInstance().setBackupDocumentsEnabled(false);
        }
        switchBox.setChecked(AppSettings2.getInstance().isDocumentBackupEnabled());

        Bundle bundle = getArguments();
        ArrayList<String> paths = null;
        if (bundle != null) {
            paths = bundle.getStringArrayList("folder_path");
            // The arguments are cleared after reading, so these paths are not offered again from
            // the same bundle.
            bundle.clear();
        }
        if (paths != null && paths.size() > 0) {
            showAddFolderDialog(paths);
        }
    }

    private void showAddFolderDialog(ArrayList<String> addPaths) {
        BaseDialog.Builder builder = new BaseDialog.Builder(getActivity());
        builder.setTitle(R.string.auto_backup_add_folder);
        builder.setMessage(getString(R.string.auto_backup_folder_add_paths_tips, addPaths.size()));
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //过滤已存在的目录
                List<String> pathsFilter = new ArrayList<>();

                BackupFolderDao helper = BackupFolderDao.getInstance(getActivity());
                List<BackupFolder> exists = helper.getFolders(4);
                int existCount = exists.size();
                // At 10 or more stored folders nothing is added.
                if (existCount >= 10) {
                    ToastHelper.show(getActivity(), getString(R.string.auto_backup_up_to_n_folders, 10), Toast.LENGTH_LONG);
                    return;
                } else if (existCount > 0) {
                    //过滤
                    List<String> existsPaths = new ArrayList<>();
                    for (BackupFolder folder : exists) {
                        existsPaths.add(folder.path);
                    }
                    // Only paths that are not already stored are kept; when none are stored, all
                    // given paths are used as they are.
                    for (String addPath : addPaths) {
                        if (!existsPaths.contains(addPath)) {
                            pathsFilter.add(addPath);
                        }
                    }
                } else {
                    pathsFilter = addPaths;
                }

                if (pathsFilter.size() == 0) {
                    ToastHelper.show(getActivity(), R.string.auto_backup_folder_add_paths_unneed, Toast.LENGTH_LONG);
                    return;
                }

                ArrayList<BackupFolder> validFolders = new ArrayList<>();
                int failAmount = 0;
                for (String filterPath : pathsFilter) {
                    BackupFolder folder = new BackupFolder();
                    folder.path = filterPath;
                    folder.type = 4;
                    validFolders.add(folder);
                    // Stops once stored plus new folders reach 10; e.g. with 7 stored and 5 given
                    // paths, 3 are added and 2 are reported as failed.
                    if (validFolders.size() + existCount >= 10) {
                        failAmount = pathsFilter.size() - validFolders.size();
                        break;
                    }
                }

                BackupFolderDao.getInstance(getActivity()).addFolders(validFolders);
                if (failAmount > 0) {
                    ToastHelper.show(getActivity(), getString(R.string.auto_backup_up_to_n_folders, 10) + getString(R.string.auto_backup_folder_add_paths_fail, failAmount), Toast.LENGTH_LONG);
                } else {
                    ToastHelper.show(getActivity(), getString(R.string.auto_backup_folder_add_paths_success, validFolders.size()), Toast.LENGTH_LONG);
                }
                // The count is read again from the DAO after the insert, not worked out locally.
                setPathCount(BackupFolderDao.getInstance(getActivity()).getFolders(4).size());
            }
        });
        builder.setNegativeButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected boolean isSwitchOn() {
        return AppSettings2.getInstance().isDocumentBackupEnabled();
    }

    @Override
    protected boolean toggleSwitch() {
        // Writes the flipped value, mirrors it in the checkbox and returns it for
        // toggleAutoBackup.
        boolean curIsOn = isSwitchOn();
        AppSettings2.getInstance().setBackupDocumentsEnabled(!curIsOn);
        switchBox.setChecked(!curIsOn);
        return !curIsOn;
    }

    @Override
    protected long getLastBackupTime() {
        return AppSettings2.getInstance().getDocumentBackupTime();
    }

    @Override
    protected int getTitleRes() {
        return R.string.auto_backup_file_text;
    }

    @Override
    protected int requestAccount() {
        // The base class passes this code to the folder chooser and the pay dialog.
        return 2;
    }

    @Override
    public int getBackupTypeId() {
        // Type 4 selects the folder hint and the "AbakFolder" name in the base class and matches
        // the DAO queries in this file.
        return 4;
    }
}
