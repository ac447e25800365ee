package controlfile;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.MimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watches the folders where new files usually land (downloads, camera, screenshots, media and
 * documents) and tells its listeners about files created or rewritten there. A file is reported
 * two seconds after its event, once its size has stopped changing. Files the app itself renames
 * or moves are not reported as new: while one of its own operations runs, events are dropped, and
 * a file it moved is skipped when its event comes.
 */
public class TaskManager {
    private static final long SETTLE_MS = 2000;
    private static final String[] WATCHED = {
            Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DCIM + "/Camera",
            Environment.DIRECTORY_DCIM + "/Screenshots", Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_PICTURES + "/Screenshots", Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOCUMENTS, "Bluetooth"};

    private static TaskManager instance;
    private static Context instanceApp;

    private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    private final List<FileObserver> observers = new ArrayList<FileObserver>();
    /** Created files not yet reported, by path. */
    private final Map<String, Boolean> pendingCreated = new ConcurrentHashMap<String, Boolean>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The app's own file operations now running. */
    private final AtomicInteger operations = new AtomicInteger();
    /** Where the app moved files to, not to be reported as new. */
    private final Map<String, Boolean> movedByApp = new ConcurrentHashMap<String, Boolean>();

    /** Download tasks made since the app started, oldest first, for the task list. */
    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();

    public static synchronized TaskManager getInstance() {
        Context app = FileExplorerApplication.getInstance();
        if (instance == null || instanceApp != app) {
            if (instance != null) {
                instance.stopWatching();
            }
            instance = new TaskManager();
            instanceApp = app;
        }
        return instance;
    }

    /**
     * Keeps a download task for the task list.
     */
    public void addTask(DownloadTask task) {
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
        }
    }

    /**
     * The download tasks kept, oldest first.
     */
    public List<DownloadTask> getTasks() {
        return new ArrayList<DownloadTask>(tasks);
    }

    /**
     * Adds a listener; the folders are watched from the first one on.
     */
    public void addListener(ChangeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        startWatching();
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * One of the app's own file operations starts; until it ends, the changes seen are its own.
     */
    public void beginOperation() {
        operations.incrementAndGet();
    }

    /**
     * The operation begun last has ended, whether or not it succeeded.
     */
    public void endOperation(boolean success) {
        if (operations.decrementAndGet() < 0) {
            operations.set(0);
        }
    }

    /**
     * The app moved or renamed a file: it is no new file at its new place.
     */
    public void notifyMoved(String from, String to) {
        pendingCreated.remove(from);
        movedByApp.put(to, Boolean.TRUE);
    }

    private synchronized void startWatching() {
        if (!observers.isEmpty()) {
            return;
        }
        File root = Environment.getExternalStorageDirectory();
        for (String name : WATCHED) {
            final File dir = new File(root, name);
            if (!dir.isDirectory()) {
                continue;
            }
            FileObserver observer = new FileObserver(dir.getAbsolutePath(),
                    FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, String fileName) {
                    if (fileName != null) {
                        onFileEvent(event & FileObserver.ALL_EVENTS, new File(dir, fileName));
                    }
                }
            };
            observer.startWatching();
            observers.add(observer);
        }
    }

    private synchronized void stopWatching() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    private void onFileEvent(final int event, final File file) {
        final String path = file.getAbsolutePath();
        if (file.getName().startsWith(".") || operations.get() > 0) {
            return;
        }
        if (event == FileObserver.CREATE || event == FileObserver.MOVED_TO) {
            pendingCreated.put(path, Boolean.TRUE);
        }
        final long size = file.length();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        report(event, file, size);
                    }
                });
            }
        }, SETTLE_MS);
    }

    private void report(int event, File file, long sizeAtEvent) {
        String path = file.getAbsolutePath();
        if (movedByApp.remove(path) != null) {
            pendingCreated.remove(path);
            return;
        }
        // Still being written: the write's own close event reports it later.
        if (!file.isFile() || file.length() != sizeAtEvent) {
            return;
        }
        FileEntity entity = toEntity(file);
        boolean created = event != FileObserver.CLOSE_WRITE || pendingCreated.containsKey(path);
        pendingCreated.remove(path);
        for (ChangeListener listener : listeners) {
            if (created) {
                listener.onFileCreated(entity);
            } else {
                listener.onFileModified(entity);
            }
        }
    }

    /**
     * The file as the new-file reminders see it: its category (1 picture, 2 music, 3 video,
     * 4 document, 5 archive, 6 app, 7 other) and its group, the folder it is in below the storage
     * root (such as "DCIM/Camera").
     */
    private static FileEntity toEntity(File file) {
        String name = file.getName();
        FileEntity entity = new FileEntity(file.getAbsolutePath(), name, file.lastModified(), file.length());
        entity.setCategory(categoryOf(name));
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = file.getParent();
        if (parent != null && parent.startsWith(root)) {
            parent = parent.substring(root.length());
            if (parent.startsWith("/")) {
                parent = parent.substring(1);
            }
        }
        entity.setGroupName(parent);
        return entity;
    }

    static int categoryOf(String name) {
        int type = MimeUtils.getFileType(name);
        if (MimeUtils.isImage(type)) {
            return 1;
        } else if (MimeUtils.isAudio(type)) {
            return 2;
        } else if (MimeUtils.isVideo(type)) {
            return 3;
        } else if (MimeUtils.isDocument(name)) {
            return 4;
        } else if (MimeUtils.isArchive(type)) {
            return 5;
        } else if (MimeUtils.isApk(type)) {
            return 6;
        }
        return 7;
    }
}
