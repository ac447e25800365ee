/*
 * Filters file-system change events and reports created or modified files to registered listeners
 * only after their size has held still for two seconds. onBatch and onEvent drop consumed events
 * and paths that isWatchable rejects, then route type 1 to scheduleCreate and type 2 to
 * scheduleModify. Both record the current size on the entity and post a PendingNotify to the main
 * looper; when it fires it moves to BackgroundExecutor, re-reads the size and notifies only if it
 * is unchanged. pendingItems links these steps: it turns a later modify into a create for a file
 * whose create was never reported.
 */
package controlfile;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.manager.explorer.pop.utils.HiddenFileUtils;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileEventDispatcher implements FileEventHandler {

    /**
     * Copy-on-write so PendingNotify can iterate from a background thread while addListener adds
     * entries.
     */
    private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Paths seen with a CREATE event whose create notification has not been delivered yet; filled
     * by scheduleCreate and cleared by PendingNotify.
     */
    private final ConcurrentHashMap<String, FileEntity> pendingItems = new ConcurrentHashMap<>();
    private final Handler handler;
    /**
     * 排除路径列表（来自 HiddenFileUtils），用于按前缀匹配跳过。
     */
    private volatile List<String> excludedPaths;

    /**
     * 排除路径 Set（来自 HiddenFileUtils），用于按完整 path 精确匹配跳过。
     */
    private volatile Set<String> excludedPathSet;

    public FileEventDispatcher() {
        this.handler = new Handler(Looper.getMainLooper());
        // Loaded once at construction; later changes to the hidden items only take effect after
        // another reloadExcludedPaths call.
        reloadExcludedPaths();
    }

    /**
     * 加载内部隐藏路径（HiddenItem）。
     * <p>
     * 转成 List 后，匹配时用 startsWith 前缀匹配。
     */
    public void reloadExcludedPaths() {
        HiddenFileUtils.HiddenItem[] exclude = HiddenFileUtils.getHiddenItems();
        if (exclude == null || exclude.length == 0) {
            this.excludedPaths = Collections.emptyList();
            this.excludedPathSet = Collections.emptySet();
        } else {
            this.excludedPaths = CollectionUtils.toPathList(exclude);
            this.excludedPathSet = CollectionUtils.toPathSet(exclude);
        }
    }

    public void addListener(ChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

     private void scheduleCreate(int eventType, final FileEntity item) {
        final String path = item.getPath();
        if (eventType == FileObserver.CREATE) {
            // Only a CREATE is remembered here; scheduleModify never adds entries.
            pendingItems.put(item.getPath(), item); 
        }
        // The size taken now is the baseline PendingNotify compares against; for example 4096
        // bytes now and 4096 two seconds later is reported, while 8192 then is dropped.
        item.setSize(new File(path).length());
        handler.postDelayed(new PendingNotify(item, eventType), 2000 /* 2 seconds */);
    }

     private void scheduleModify(int eventType, final FileEntity item) {
        // Only CLOSE_WRITE is scheduled; any other event type for a modify is ignored.
        switch (eventType) {
            case FileObserver.CLOSE_WRITE: {
                 
                item.setSize(new File(item.getPath()).length());
                handler.postDelayed(new PendingNotify(item, eventType), 2000 /* 2 seconds */);
            }
            break;
        }
    }

    public boolean isWatchable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Skip files directly inside a ".thumbnails" folder.
        final String parent = PathUtils.getParentPath(path);
        if (!TextUtils.isEmpty(parent)) {
            final String parentName = PathUtils.getFileName(parent);
            // For example /sdcard/DCIM/.thumbnails/a.jpg has parent name .thumbnails and is
            // skipped; the name comparison ignores case.
            if (!TextUtils.isEmpty(parentName) && parentName.equalsIgnoreCase(".thumbnails")) {
                Logger.e("", "skip log path for notify:" + path);
                return false;
            }
        }

        // Skip paths inside the app's own data folder.
        final String realPath = PathUtils.getPathInRoot(path);

        if (TextUtils.isEmpty(realPath)) {
            return false;
        }

        // Lowercased so the data-folder prefix matches regardless of case.
        final String p = realPath.toLowerCase();
        if (p.startsWith("android/data/com.manager.explorer.pop/")) {
            return false;
        }

        // Exclusions are checked as an exact match in the set first, then as a linear prefix scan
        // over the list.
        if (excludedPathSet.contains(path)) {
            Logger.e("", "skip path:" + path);
            return false;
        }

        for (String ex : excludedPaths) {
            if (path.startsWith(ex)) {
                Logger.e("", "skip path:" + path);
                return false;
            }
        }

        // first: whether the check decided; second: the decision.
        {
            Pair<Boolean, Boolean> ret = PathClassifier2.checkPath(path);
            if (ret.first) {
                return ret.second;
            }
        }
        {
            // checkPathExtra is consulted only when checkPath left the path undecided; if neither
            // decides, the path is watched.
            Pair<Boolean, Boolean> ret = PathClassifier2.checkPathExtra(path);
            if (ret.first) {
                return ret.second;
            }
        }
        return true;
    }

     
    @Override
    public void onBatch(EventBatch batch) {
        if (batch.isConsumed()) {
            return;
        }

        if (listeners == null) {
            return;
        }

        for (FileEntity item : batch.getItems()) {
            if (item == null) {
                continue;
            }
            if (!isWatchable(item.getPath())) {
                continue;
            }

            // Types other than 1 and 2 pass the filter but are not scheduled.
            if (batch.getType() == 1) {
                scheduleCreate(batch.getEventType(), item);
            } else if (batch.getType() == 2) {
                scheduleModify(batch.getEventType(), item);
            }
        }
    }

     
    @Override
    public void onEvent(SingleEvent event) {
        if (event.isConsumed()) {
            return;
        }

        BaseEntity item = event.getItem();
        if (item == null) {
            return;
        }

        if (listeners.isEmpty()) {
            return;
        }
        // Items that are not FileEntity are ignored, since scheduling needs a FileEntity.
        if(item instanceof FileEntity) {
            FileEntity fe = (FileEntity)item;
            if (!isWatchable(fe.getPath())) {
                return;
            }
            if (event.getType() == 1) {
                scheduleCreate(event.getEventType(), (FileEntity)item);
            } else if (event.getType() == 2) {
                scheduleModify(event.getEventType(), (FileEntity)item);
            }
        }
    }

     
    @Override
    public void onOther(ChangeEvent event) { }

    private class PendingNotify implements Runnable {
        private final FileEntity item;
        private final int eventType;

        public PendingNotify(FileEntity item, int eventType) {
            this.item = item;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            // The main-looper callback only hands off; the file read and listener calls run
            // through BackgroundExecutor.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Notify only once the file size has stopped changing.
                    final String path = item.getPath();
                    final long oldSize = item.getSize();
                    final long newSize = new File(path).length();
                    // If the size moved, nothing is reported and any pendingItems entry stays, so
                    // a later non-CREATE event on the same path can still deliver onFileCreated.
                    if (newSize != oldSize) return;

                    if (eventType == FileObserver.CREATE) {
                        listeners.forEach((listener) -> {
                            Logger.debug("", "delay to notify create:" + item.getPath());
                            listener.onFileCreated(item);
                        });
                        pendingItems.remove(path);  
                    } else if (pendingItems.get(path) != null) {
                        listeners.forEach((listener) -> {
                            Logger.debug("", "delay to notify create from modify queue:" + item.getPath());
                            listener.onFileCreated(item);
                        });
                        pendingItems.remove(path);  
                    } else {
                        listeners.forEach((listener) -> {
                            Logger.debug("", "delay to notify modify:" + item.getPath());
                            listener.onFileModified(item);
                        });
                    }
                }
            });
        }
    }

}
