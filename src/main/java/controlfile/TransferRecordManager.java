/*
 * Gives the app one shared access point to the transfer record database and to a single change
 * listener. Reads, inserts and per-item deletes pass straight to the database helper. Only
 * clearRecords notifies the listener by itself; after other writes the caller must call
 * notifyListener. release drops the listener, the helper and the shared instance, so the next
 * getInstance call builds new ones.
 */
package controlfile;

import com.manager.explorer.util.MimeUtils;
import com.manager.fs.FileItem;

import java.util.List;
import java.util.Map;

public class TransferRecordManager {
    private FileTransferDatabase database;
    private OnChangeListener listener;
    private static TransferRecordManager instance;

    private TransferRecordManager() {
        database = new FileTransferDatabase();
    }

    /**
     * The first call creates the instance, and after release the next call creates a fresh one.
     */
    public static TransferRecordManager getInstance() {
        if (instance == null) {
            synchronized (TransferRecordManager.class) {
                if (instance == null) {
                    instance = new TransferRecordManager();
                }
            }
        }

        return instance;
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public Map<String, List<RecordInfo>> getRecordsGrouped() {
        return database.loadRecordsGrouped();
    }

    /**
     * The insert result is not checked and the listener is not notified.
     */
    public void addRecord(String path, int type, long time, String transferUserName,
                          int transferFlag, String timesFlag,
                          String displayName) {
        RecordInfo info = new RecordInfo();
        info.path = path;
        info.fileType = type;
        info.transferTime = time;
        info.transferUserName = transferUserName;
        info.transferFlag = transferFlag;
        info.timesFlag = timesFlag;
        info.displayName = displayName;
        database.insert(info);
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Notifies the listener after the table is emptied so that views can reload.
     */
    public void clearRecords() {
        database.deleteAll();
        if (listener != null) {
            listener.onChanged();
        }
    }

    // Removes the stored record matching each item's path and transfer time.
    public void addRecords(List<FileItem> recordInfos) {
        // Every item must be a FileItem2, because the cast supplies the transfer time used for
        // matching.
        for (FileItem fileItem : recordInfos) {
            database.deleteRecord(fileItem.getPath(), ((FileItem2)fileItem).transferTime);
        }
    }

    /**
     * Checks run in order audio, video, image, document, so a name that matches more than one gets
     * the first category; anything else returns 5.
     */
    public int getFileCategory(String name) {
        if (MimeUtils.isAudio(name)) {
            return 1;
        } else if (MimeUtils.isVideo(name)) {
            return 2;
        } else if (MimeUtils.isImage(name)) {
            return 3;
        } else if (MimeUtils.isDocument(name)) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * After this call the old object has no database, so callers must fetch a new instance through
     * getInstance before using it again.
     */
    public void release() {
        listener = null;
        database = null;
        instance = null;
    }

    public List<RecordInfo> getRecordsByType(int fileType) {
        return database.queryByFileType(fileType);
    }

    public Map<Integer, Integer> countNewTransfers(Map<Integer, Long> lastTimeMap) {
        return database.countNewTransfers(lastTimeMap);
    }

    public interface OnChangeListener {
        public void onChanged();
    }

}
