/*
 * Adds up the sizes of files reported one by one, split by whether each file's group name is an
 * installed package. It turns the totals into notification titles, highlight ranges and icons for
 * the landing-page notification. The singleton holds the running totals and the last found app
 * label until the reset methods clear a total. openLog starts the splash activity with a bundle
 * that asks it to show the file log.
 */
package controlfile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardManager;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.util.Logger;
import com.manager.fs.util.FileSizeFormatter;

/**
 * 落地页场景通知栏
 * singleton
 * 提供落地页通知栏所需要的标题/icon
 */

public class LandingSceneNotifier {
    public static String appFilesLogKey = "loggerLandingSceneNotificationbarAppFiles";
    public static String unknownFilesLogKey = "loggerLandingSceneNotificationbarUnknownFiles";
    /** The log's "input" when it opens from the app-files or the new-files summary. */
    public static final String INPUT_APP_SUMMARY = "app_summary";
    public static final String INPUT_SPACE_SUMMARY = "space_summary";

    private static LandingSceneNotifier instance;
    private long appFilesSize = 0;
    private long unknownFilesSize = 0;
    private String appLabel = "";

    private FileExplorerApplication application;

    private LandingSceneNotifier() {
        application = FileExplorerApplication.getInstance();
    }

    public static LandingSceneNotifier getInstance() {
        // The instance is also rebuilt when FileExplorerApplication.getInstance() returns a
        // different object, which drops the totals; the second check under the lock stops two
        // threads from both rebuilding.
        if (instance == null || instance.application != FileExplorerApplication.getInstance()) {
            synchronized(LandingSceneNotifier.class) {
                if (instance == null || instance.application != FileExplorerApplication.getInstance()) {
                    instance = new LandingSceneNotifier();
                }
            }
        }
        return instance;
    }

    public void addFileSize(FileEntity fileEntity) {
        if (fileEntity == null) {
            return;
        }
        Logger.e("filesSizeCount", "file name:" + fileEntity.getName());
        PackageInfo info = getPackageInfoOrNull(fileEntity.getGroupName());
        long filesize = fileEntity.getSize();
        // Zero-size files add nothing, though the package lookup above still runs for them.
        if (filesize == 0) {
            return;
        }
        if (info != null) {
            // appLabel is overwritten by each app file, so the titles name the most recently added
            // app; if the label lookup fails, the previous label stays.
            appFilesSize += filesize;
            // 使用已安装应用的包名获取应用名称
            try {
                PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
                appLabel = (String) (pm.getApplicationLabel(pm.getApplicationInfo(info.packageName, 0)));
            } catch (Exception e) {

            }
        } else {
            // The package lookup swallows any exception, so a group name that is not an installed
            // package counts as unknown.
            unknownFilesSize += filesize;
        }
    }

    public void resetAppFilesSize() {
        appFilesSize = 0;
    }

    public void resetUnknownFilesSize() {
        unknownFilesSize = 0;
    }

    public void openLog(String hosttag) {
        CardManager.getInstance().loadCards("lib_log");
        Intent intent = buildLogIntent(hosttag);
        FileExplorerApplication.getInstance().startActivity(intent);
    }

    private Intent buildLogIntent(String hosttag) {
        // 启动log
        Bundle args = new Bundle();
        args.putString("action", "show_file_log");
        args.putBoolean("showAd", true);
        args.putString("input", hosttag);

        Intent intent = new Intent(application, NewSplashActivity.class);
        // NEW_TASK is required when starting an activity from the application context rather than
        // from an activity; CLEAR_TOP clears activities above an existing splash screen in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_extra_bundle", args);
        return intent;
    }

    private PackageInfo getPackageInfoOrNull(String pkgname) {
        PackageInfo info = null;
        try {
            info = application.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Returns the long total as a float, so very large totals lose precision.
     */
    public float getAppFilesSize() {
        return appFilesSize;
    }

    public float getUnknownFilesSize() {
        return unknownFilesSize;
    }

    public String getAppFilesTitle() {
        return String.format(SceneLog.getString(R.string.logger_landing_page_noti_title_apk_files), appLabel, FileSizeFormatter.formatSize(appFilesSize));
    }

    public String getUnknownFilesTitle() {
        return String.format(SceneLog.getString(R.string.logger_landing_page_noti_title_unknown_files), FileSizeFormatter.formatSize(unknownFilesSize));
    }

    public int[] getAppFilesHighlightRange() {
        int[] result = new int[2];
        String title = getAppFilesTitle();
        String content = FileSizeFormatter.formatSize(appFilesSize);
        // The range is the first place the formatted size appears in the title, with the end
        // excluded. For example, a six-character size text found at index 10 gives [10, 16]. If
        // the label holds the same text earlier, that spot is used, and if the text is not found
        // the start is -1.
        result[0] = title.indexOf(content);
        result[1] = result[0] + content.length();
        return result; 
    }

    public int[] getUnknownFilesHighlightRange() {
        int[] result = new int[2];
        String title = getUnknownFilesTitle();
        String content = FileSizeFormatter.formatSize(unknownFilesSize);
        result[0] = title.indexOf(content);
        result[1] = result[0] + content.length();
        return result;
    }

    public int getAppFilesIconRes() {
        return R.drawable.icon_nt_appfiles;
    }

    public int getUnknownFilesIconRes() {
        return R.drawable.icon_nt_newfiles;
    }
}
