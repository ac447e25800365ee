package controlfile;

import android.content.Context;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The places backups can go to: the Google Drive net disks signed in on this device (see
 * GoogleAuthManager), each the drive's root folder named by its account, and the SD cards and USB
 * drives mounted besides the device's own storage, each its root folder.
 */
public class AccountProvider {

    public static List<FileItem> getAccounts(Context context) {
        List<FileItem> accounts = new ArrayList<FileItem>();
        for (String disk : AppSettings.getInstance().getNetDisks()) {
            if (!"googledrive".equals(PathUtils.getScheme(disk))) {
                continue;
            }
            FilePath drive = new FilePath(disk);
            drive.setName(PathUtils.getUsername(disk));
            drive.setFileMode(FileMode.DIRECTORY);
            accounts.add(drive);
        }
        List<String> roots = PathUtils.getStorageRoots();
        for (int i = 1; i < roots.size(); i++) {
            FileItem volume = FileSystem.getFileItem(roots.get(i));
            if (volume != null) {
                accounts.add(volume);
            }
        }
        return accounts;
    }
}
