/*
 * Holds fixed settings for the message box: which apps are offered as share targets, with their
 * label and icon resources, and where its files are stored on external storage.
 */
package com.manager.explorer.pop.app.messagebox;

import android.os.Environment;

import com.velvatra.exfile.explorer.exmanager.R;

public class MessageBoxConfig {
    /**
     * 分享App配置
     */
    public static final ShareApp[] SHARE_APPS = {
            new ShareApp("com.facebook.katana", R.string.facebook, R.drawable.app_pic_net_facebook),
            new ShareApp("com.google.android.apps.plus", R.string.google_plus, R.drawable.share_dialog_google_plus)
    };

    /**
     * message box 的数据根目录
     */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Android/data/com.manager.explorer.pop/files/msgbox/";

    /**
     * 图片下载目录
     */
    public static final String IMG_DOWNLOAD_DIR = DATA_DIR + "img_download/";

    /**
     * App分享配置
     */
    public static class ShareApp {
        public final int iconRes;
        public final String packageName;
        public final int nameRes;

        /**
         * The arguments are given in the order package, name, icon, which differs from the order
         * in which the fields are declared.
         */
        public ShareApp(String packageName, int nameRes, int iconRes) {
            this.packageName = packageName;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }
    }
}
