/*
 * Builds a report of the files that fall in the previous calendar day and sums their sizes by
 * group, working on a background thread. scanNewFiles queries FileQueryManager for several entity
 * type codes within that day's window. addToGroup folds each entity into a map keyed by its raw
 * group name, and getGroupName gives each group a display label. The groups are then sorted,
 * capped at five plus an "others" entry, turned into percentages, and packed into a
 * DailyReportData together with storage totals. The caller hears onStart and then onResult, both
 * posted through StringUtils.postToMain, and each scan keeps its state in locals only.
 */
package controlfile;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFileScanner {

    private final String tag = "newFileDaily";

    /**
     * Posts onStart before the background task is queued, so the caller can show progress while
     * the query and grouping run off the calling thread.
     */
    public void scanNewFiles(final ScanCallback callback) {
        notifyStart(callback);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // Steps one day back to its midnight; setting hour 24 below rolls the lenient
                // calendar to the next midnight, giving a one-day window.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // For a scan run at any hour of a given day, fromTime is midnight of the day
                // before and toTime is midnight of the current day.
                long fromTime = calendar.getTimeInMillis();
                calendar.set(Calendar.HOUR_OF_DAY, 24);
                long toTime = calendar.getTimeInMillis();

                // The type codes added here are the only ones the query matches. Their order of
                // addition does not affect the resulting list.
                FileQuery query = new FileQuery();
                query.addType(1);
                query.addType(2);
                query.addType(3);
                query.addType(4);
                query.addType(6);
                query.addType(5);
                query.addType(7);
                query.addType(100);
                query.setTimeRange(fromTime, toTime);
                List<FileEntity> list = FileQueryManager.getInstance().query(query);

                Logger.debug(tag, "all files size = " + list.size());

                // Keys are raw group names, not display labels, so two raw names that translate to
                // the same label stay as separate groups.
                Map<String, DailyItem> items = new HashMap<>();

                for (FileEntity entity : list) {
                    addToGroup(entity.getPath(), entity.getGroupName(), entity.getSize(), items);
                }

                List<DailyItem> itemList = new ArrayList<>();
                itemList.addAll(items.values());

                // DailyItem's own ordering decides which groups end up in the first five slots
                // kept below.
                Collections.sort(itemList);
                Logger.debug(tag, "all groups size = " + itemList.size());
                List<DailyItem> result = new ArrayList<>();
                long newFileTotalSize = 0;
                DailyItem otherItem = null;

                // The first five groups are kept, the rest are merged into "others"
                for (int i = 0; i < itemList.size(); i++) {
                    DailyItem item = itemList.get(i);
                    // The total counts every group, including those merged into "others". For
                    // example, sizes 50, 20, 10, 10, 5, 3 and 2 give a total of 100 and an
                    // "others" item of 5.
                    newFileTotalSize += item.size;
                    if (i < 5) {
                        item.index = i;
                        result.add(item);
                    } else {
                        if (otherItem == null) {
                            otherItem = new DailyItem();
                            otherItem.size = 0;
                            otherItem.name = getOthersName();
                        }
                        otherItem.size += item.size;
                    }
                }

                if (otherItem != null) {
                    // The "others" item always comes last, so with the example above it gets index
                    // 5.
                    otherItem.index = result.size();
                    result.add(otherItem);
                }
                Logger.debug(tag, "result size = " + result.size());
                Logger.debug(tag, "new file total size = " + newFileTotalSize);
                List<String> path = PathUtils.getStorageRoots();
                String rootPath = ClipboardHolder.getCurrentPath();
                File file = new File(rootPath);
                // totalSpace and availableSpace come from the current path alone and only feed the
                // used/free split when there are no new files.
                long totalSpace = file.getTotalSpace();
                long availableSpace = file.getUsableSpace();
                long externalTotalSpace = 0;
                // externalTotalSpace sums getTotalSpace over every accessible storage root and
                // becomes the report's totalSpace.
                for (String s : path) {
                    if (PathUtils.isAccessible(s)) {
                        File f = new File(s);
                        externalTotalSpace = externalTotalSpace + f.getTotalSpace();
                        f.getUsableSpace();
                    }
                }

                DailyReportData data = new DailyReportData();
                data.newFileSize = newFileTotalSize;
                // fileCount is the number of matched entities, not the number of groups.
                data.fileCount = list.size();
                data.totalSpace = externalTotalSpace;
                data.setItems(result);
                float[] ratio;
                // With no new files, the chart shows used versus free space of the current path.
                // For example, 32 GB total and 8 GB usable gives free 25 and used 75.
                if (result.isEmpty()) {
                    data.hasNewFiles = false;
                    ratio = new float[2];
                    float freeRatio = ((float) availableSpace) * 100 / totalSpace;
                    float usedRatio = 100 - freeRatio;
                    ratio[0] = usedRatio;
                    ratio[1] = freeRatio;
                } else {
                    data.hasNewFiles = true;
                    ratio = new float[result.size()];
                    for (int i = 0; i < result.size(); i++) {
                        // Each group's share of the new-file total. With the example above the
                        // shares are 50, 20, 10, 10, 5 and 5, summing to 100 because "others"
                        // absorbs the remainder.
                        ratio[i] = ((float) result.get(i).size) * 100 / newFileTotalSize;
                    }
                }
                data.percentages = ratio;
                notifyResult(data, callback);
            }
        });
    }

    /**
     * A null or empty group name falls back to the file's parent folder name, so
     * /storage/emulated/0/Download/a.pdf is grouped under "Download". The display label is
     * computed only when a group is first seen, and later files just add their size.
     */
    private DailyItem addToGroup(String path, String groupName, long size, Map<String, DailyItem> items) {
        if (TextUtils.isEmpty(groupName)) {
            groupName = PathUtils.getFileName(PathUtils.getParentPath(path));
        }
        DailyItem dailyItem;
        if (items.containsKey(groupName)) {
            dailyItem = items.get(groupName);
            dailyItem.size += size;
        } else {
            dailyItem = new DailyItem();
            dailyItem.name = getGroupName(groupName);
            dailyItem.size = size;
            items.put(groupName, dailyItem);
        }
        return dailyItem;
    }

    /**
     * A few fixed folder names map to string resources, and any other name is treated as a package
     * name whose app label is used.
     */
    private String getGroupName(String groupName) {
        String result = groupName;
        if ("DCIM".equals(groupName)) {
            result = getString(R.string.log_txt_dcim);
        } else if ("Screenshots".equals(groupName)) {
            result = getString(R.string.log_txt_screenhot);
        } else if ("Download".equals(groupName)) {
            result = getString(R.string.log_txt_download);
        } else if ("Backups".equals(groupName)) {
            result = getString(R.string.log_txt_backup);
        } else if ("SDCards".equals(groupName)) {
            result = getString(R.string.log_txt_root);
        } else {
            try {
                PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
                ApplicationInfo info = pm.getPackageInfo(groupName, 0).applicationInfo;
                String appName = info.loadLabel(pm).toString();
                result = appName;
            } catch (Exception e) {
                Logger.debug(tag, e.toString());
            }
        }
        return result;
    }

    private String getOthersName() {
        return getString(R.string.others);
    }

    private String getString(int resId) {
        return FileExplorerApplication.getInstance().getString(resId);
    }

    /**
     * Both methods arrive through StringUtils.postToMain, and onResult comes only after the
     * background work finishes.
     */
    public interface ScanCallback {
        void onStart();

        void onResult(DailyReportData data);
    }


    private void notifyStart(final ScanCallback callback) {
        StringUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // A null callback is tolerated: the scan still runs and its result is dropped.
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    private void notifyResult(final DailyReportData result, final ScanCallback callback) {
        StringUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void reset() {

    }

}
