/*
 * Reads the file-type switches under the notificationbar object of a remote config and turns them
 * into the saved set of file types that new-file notifications cover. parseConfig fills five
 * flags, each false when absent, then calls applySettings. applySettings writes the set and the
 * on/off state through AppSettings2.
 */
package controlfile;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.manager.explorer.util.Logger;

public class FileNotificationConfig {
    private boolean videoOpen = false;
    private boolean musicOpen = false;
    private boolean documentOpen = false;
    private boolean zipOpen = false;
    private boolean oneMbFileOpen = false;

    private boolean reservedFlagF = false;
    private boolean reservedFlagG = false;
    private boolean reservedFlagH = false;
    private boolean reservedFlagI = false;
    private boolean reservedFlagJ = false;

    private String notificationBarKey = "notificationbar";
    private String videoOpenKey = "videoOpen";
    private String musicOpenKey = "musicOpen";
    private String documentOpenKey = "documentOpen";
    private String zipOpenKey = "zipOpen";
    private String oneMbFileOpenKey = "1MFileOpen";

    /**
     * 解析获取配置值
     */
    public void parseConfig(JSONObject obj) {
        Logger.e("1MFileOpen", String.valueOf(obj));
        if (obj == null) {
            return;
        }
        // If notificationbar is present but not a JSON object, getJSONObject throws before any
        // flag changes, so the old flags stay and applySettings is not run.
        try {
            if (obj.has(notificationBarKey)) {
                JSONObject notificationBarObj = obj.getJSONObject(notificationBarKey);
                videoOpen = notificationBarObj.optBoolean(videoOpenKey, false);
                musicOpen = notificationBarObj.optBoolean(musicOpenKey, false);
                documentOpen = notificationBarObj.optBoolean(documentOpenKey, false);
                zipOpen = notificationBarObj.optBoolean(zipOpenKey, false);
                oneMbFileOpen = notificationBarObj.optBoolean(oneMbFileOpenKey, false);
                applySettings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three outcomes. A shown gift turns new-file notifications off. A saved but empty
     * set also turns them off and is left unchanged. Otherwise a fresh set is built and
     * notifications are turned on.
     */
    public void applySettings() {
        com.manager.explorer.pop.AppSettings2 appSettings = com.manager.explorer.pop.AppSettings2.getInstance();
        boolean isShowGift = com.manager.explorer.pop.AppSettings2.getInstance().isShowGift();
        Set<String> savedTypes = appSettings.getStringSet("new_file_notificationbar_setting");
        if (!isShowGift) {
            // Only an existing empty set counts as switched off; a null set, meaning nothing was
            // saved yet, goes to the rebuild branch.
            if (savedTypes != null && savedTypes.size() == 0) {
                com.manager.explorer.pop.AppSettings2.getInstance().setNewFileNotificationOpened(false);
            } else {
                // The set starts empty on each call, so earlier saved choices are replaced, not
                // merged; img and apk are always in it.
                Set<String> enabledTypes = new HashSet<String>();
                enabledTypes.add("img"); // always contains
                enabledTypes.add("apk"); // always contains
                // 1MB is added here and dropped below unless oneMbFileOpen is set. For example,
                // only videoOpen true gives {img, apk, vid}, and all five true gives {img, apk,
                // 1MB, vid, mus, doc, zip}.
                enabledTypes.add("1MB");
                // 视频
                if (videoOpen) {
                    if (!enabledTypes.contains("vid")) {
                        enabledTypes.add("vid");
                    }
                } else {
                    enabledTypes.remove("vid");
                }
                // 音乐
                if (musicOpen) {
                    if (!enabledTypes.contains("mus")) {
                        enabledTypes.add("mus");
                    }
                } else {
                    enabledTypes.remove("mus");
                }
                // 文档
                if (documentOpen) {
                    if (!enabledTypes.contains("doc")) {
                        enabledTypes.add("doc");
                    }
                } else {
                    enabledTypes.remove("doc");
                }
                // 压缩包
                if (zipOpen) {
                    if (!enabledTypes.contains("zip")) {
                        enabledTypes.add("zip");
                    }
                } else {
                    enabledTypes.remove("zip");
                }
                // 1M以上文件
                if (oneMbFileOpen) {
                    if (!enabledTypes.contains("1MB")) {
                        enabledTypes.add("1MB");
                    }
                } else {
                    enabledTypes.remove("1MB");
                }
                appSettings.putStringSet("new_file_notificationbar_setting", enabledTypes);
                com.manager.explorer.pop.AppSettings2.getInstance().setNewFileNotificationOpened(true);
            }
        } else {
            com.manager.explorer.pop.AppSettings2.getInstance().setNewFileNotificationOpened(false);
        }
    }
}
