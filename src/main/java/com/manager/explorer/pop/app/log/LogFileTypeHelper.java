package com.manager.explorer.pop.app.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileEntity;
import controlfile.FileQuery;
import controlfile.FileQueryManager;
import controlfile.NewFileNotifyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The choices of the new-files log's filters: the file types, in the order of the
 * log_choose_file_type_names array, and the sources of the APK files in the log.
 */
public class LogFileTypeHelper {
    /**
     * The file categories of the type choices, in the order of their names.
     */
    private static final int[] TYPES = {FileQuery.TYPE_IMAGE, FileQuery.TYPE_AUDIO, FileQuery.TYPE_VIDEO,
            FileQuery.TYPE_DOCUMENT, FileQuery.TYPE_ARCHIVE, FileQuery.TYPE_APK, FileQuery.TYPE_OTHER};
    private static final String[] TEXT_IDS = {"img", "mus", "vid", "doc", "zip", "apk", "other"};
    /**
     * How far back the log goes.
     */
    public static final long LOG_RANGE_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Every type, all chosen: the log without a type filter.
     */
    public static List<LogChooseFileTypeItem> createDefaultItems(Context context) {
        List<LogChooseFileTypeItem> items = loadFileTypes(context);
        for (LogChooseFileTypeItem item : items) {
            item.isChecked = true;
        }
        return items;
    }

    /**
     * Every type, none chosen.
     */
    public static List<LogChooseFileTypeItem> loadFileTypes(Context context) {
        String[] names = context.getResources().getStringArray(R.array.log_choose_file_type_names);
        List<LogChooseFileTypeItem> items = new ArrayList<LogChooseFileTypeItem>();
        for (int i = 0; i < TYPES.length; i++) {
            items.add(new LogChooseFileTypeItem(TYPES[i], TEXT_IDS[i], names[i]));
        }
        return items;
    }

    /**
     * The index of the name that titles a choice of types (given as indexes into the type list):
     * the first type chosen.
     */
    public static int getTitleIndex(int[] positions) {
        int index = positions[0];
        for (int position : positions) {
            index = Math.min(index, position);
        }
        return index;
    }

    /**
     * The types of new files that raise a reminder from now on (keys are file categories); the
     * reminders are turned on.
     */
    public static void saveReminderTypes(Context context, HashMap<Integer, Integer> types) {
        // The reminder's names of categories 1 to 6, as NewFileNotifyManager reads them.
        String[] keys = context.getResources().getStringArray(R.array.new_file_notify_types);
        String[] byCategory = {null, keys[0], keys[2], keys[1], keys[4], keys[5], keys[3]};
        Set<String> saved = new HashSet<String>();
        for (Integer type : types.keySet()) {
            if (type != null && type >= 1 && type <= 6) {
                saved.add(byCategory[type]);
            }
        }
        AppSettings2.getInstance().putStringSet("new_file_notify_setting", saved);
        AppSettings2.getInstance().markNewFileSettingChanged();
        NewFileNotifyManager.getInstance().loadFloatTypes();
        NewFileNotifyManager.getInstance().setEnabled(true);
    }

    /**
     * When the log's range starts: a week back, or the last time the log was cleared.
     */
    public static long getLogStartTime() {
        return Math.max(System.currentTimeMillis() - LOG_RANGE_MS, AppSettings.getInstance().getLogClearTime());
    }

    /**
     * The sources of the APK files in the log, one choice each, none chosen. A source is the group
     * the file records give the APK (its owner app, or the folder it landed in); an installed
     * app's source is named by the app.
     */
    public static List<LogChooseFileTypeItem> loadApkSources(Context context) {
        FileQuery query = new FileQuery();
        query.addType(FileQuery.TYPE_APK);
        query.setTimeRange(getLogStartTime(), System.currentTimeMillis() + 1);
        Map<String, LogChooseFileTypeItem> sources = new LinkedHashMap<String, LogChooseFileTypeItem>();
        PackageManager pm = context.getPackageManager();
        for (FileEntity file : FileQueryManager.getInstance().query(query)) {
            String group = file.getGroupName() == null ? "" : file.getGroupName();
            if (sources.containsKey(group)) {
                continue;
            }
            String name = group;
            LogChooseFileTypeItem item = new LogChooseFileTypeItem(FileQuery.TYPE_APK, group, name);
            if (TextUtils.isEmpty(group)) {
                item.name = context.getString(R.string.log_apk_from_unknown);
            } else {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(group, 0);
                    item.name = pm.getApplicationLabel(info).toString();
                    item.icon = pm.getApplicationIcon(info);
                } catch (PackageManager.NameNotFoundException e) {
                    // A folder, not an app: its name is the source's name.
                }
            }
            item.packageName = group;
            sources.put(group, item);
        }
        return new ArrayList<LogChooseFileTypeItem>(sources.values());
    }
}
