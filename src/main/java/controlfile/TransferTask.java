/*
 * Copies files from external storage into a target folder chosen by mode, and tracks progress,
 * speed and statistics along the way. The constructor maps each source under external storage to a
 * target path. execute expands folders into files and skips files already recorded in
 * BackupFolderDao. On the first run it checks the targets and sizes the work with a
 * FolderSizeTask, then moves items one at a time through fileSystem.transfer. Progress arrives
 * through onMessage, while a monitor thread samples doneSize for speed until the finally block of
 * execute sets running. The handled files are then passed to TransferManager.
 */
package controlfile;

import android.os.Environment;
import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.pcs.PcsAccountManager;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.NetworkUtil;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileRef;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.util.FileSizeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public  class TransferTask  extends  DownloadTask{
    /** Read when each task is made, so a run sees the storage mounted then. */
    private final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    protected FileSystem fileSystem;
    private FileItem target;
    /**
     * Picks the listing filter in createOperation: 1 audio, 2 document, 3 archive, 4 folder. Mode
     * 4 also keeps each source's path below external storage under the target.
     */
    private int mode;
    /**
     * Holds the top-level items from the constructor. A scan message (4) replaces this list with a
     * longer one.
     */
    private ArrayList<TransferItem> items = new ArrayList();
    /**
     * The FolderSizeTask that totals the work on the first run. Once it exists, listeners and
     * cancel are forwarded to it.
     */
    private FolderSizeTask subTask = null;
    /**
     * Holds the doneSize at the last speed sample; the monitor measures each sample as doneSize
     * minus this value.
     */
    private long lastBytes = 0;
    /**
     * The speed monitor loops while this is false. execute clears it at the start and sets it in
     * finally, which ends that thread.
     */
    private volatile boolean running = false;
    /**
     * successCount is compared with subItemCount, which counts message 8, to choose between finish
     * messages 3 and 0.
     */
    protected int successCount = 0;
    protected int subItemCount = 0;
    /**
     * This weight is passed along with the handled files to TransferManager.addFiles.
     */
    public int totalWeight = 1;
    public BackupSettings.ProgressInfo getState(){
        return  progress;
    }
    /**
     * A listener added after the sub-task exists is attached to the sub-task as well, so it also
     * sees the sizing progress.
     */
    @Override
    public void addListener(BackupSettings state) {
        super.addListener(state);
        if(subTask != null){
            subTask.addListener(state);
        }
    }

    @Override
    public void removeListener(BackupSettings state) {
        super.removeListener(state);
        if(subTask != null){
            subTask.removeListener(state);
        }
    }

    @Override
    public void onCancel() {
        // The sizing sub-task is cancelled before this task itself.
        if(subTask != null) {
            subTask.onCancel();
        }
        super.onCancel();
    }
    /**
     * A trailing slash is added to the target folder so that names can be appended directly. The
     * caller's list is copied before it is walked.
     */
    public TransferTask(FileSystem fileSystem, List<FileItem> items, FileItem targetFolder,int mode) {
        this.fileSystem = fileSystem;
        this.target = targetFolder;
        this.mode = mode;
        String targetFolderPath = target.getPath();
        if(!targetFolderPath.endsWith("/")){
            targetFolderPath+="/";
        }
        List<FileItem> tList = new ArrayList<FileItem>(items);
        for(FileItem item:tList){
            String path = item.getPath();
            // Sources outside external storage are dropped without notice, so items may end up
            // shorter than the input.
            if(path.startsWith(externalStoragePath)){
                String targetPath;
                if (mode == 4) {
                    // Mode 4 strips the storage prefix to keep the relative path. For example,
                    // with storage /storage/emulated/0, source /storage/emulated/0/Music/a.mp3 and
                    // target /mnt/usb, mode 4 gives /mnt/usb/Music/a.mp3; other modes give
                    // /mnt/usb/a.mp3.
                    String regex = externalStoragePath.endsWith("/") ? externalStoragePath : externalStoragePath + "/";
                    targetPath = targetFolderPath + path.replaceFirst(regex,"");
                }else{
                    String title = item.getName();
                    // A blank item name falls back to the last segment of its path.
                    if(TextUtils.isEmpty(title)){
                        title = PathUtils.getFileName(item.getPath());
                    }
                    targetPath = targetFolderPath + title;
                }
                this.items.add(new TransferItem(item,targetPath,0));
            }
        }
        // initTaskInfo reads the first item, so it runs only after items is built.
        restartable = true;
        taskType = 27;
        initTaskInfo();

    }

    /**
     * Progress messages update the counters here. Messages 9 and 14 set only sub-progress, and 4
     * swaps the item list; none of these reach DownloadTask.
     */
    @Override
    public void onMessage(int stateType, Object... params) {
        switch (stateType) {
            case 1:
                progress.doneCount += (Long) params[0];
                progress.currentPath = (String) params[1];
                break;
            case 2:
                // Bytes tagged "RBT" are also added to lastBytes. They count toward progress but
                // cancel out of the next speed sample, which is doneSize minus lastBytes.
                if(params.length == 3 && "RBT".equals(params[2])){
                    progress.doneSize += (Long) params[0];
                    lastBytes += (Long) params[0];
                }else {
                    progress.doneSize += (Long) params[0];
                }
                progress.currentPath = (String) params[1];
                break;
            case 4: {
                // The current items are appended after the scanned ones, and the combined list
                // replaces items. A null list is ignored.
                ArrayList<TransferItem> scanItem = (ArrayList<TransferItem>) params[0];
                if (scanItem == null) return;
                for (int i = 0; i < items.size(); i++) {
                    scanItem.add(items.get(i));
                }
                items = scanItem;
            }
            break;
            case 8:
                // Each message 8 is counted and then passed on to DownloadTask.
                subItemCount+=1;
                // falls through
            default:
                super.onMessage(stateType, params);
                break;

            case 9: {
                // Message 9 sets the sub-total outright, while 14 adds to it.
                progress.subProgress = (Long) params[0];
                progress.subTotal = (Long) params[1];
            }
            break;
            case 14: {
                progress.subProgress = (Long) params[0];
                progress.subTotal += (Long) params[1];
            }
            break;
        }
    }

    @Override
    public boolean execute() {
        // Expansion runs on every execute, so each run re-lists the sources and re-checks the
        // backup records.
        List<TransferItem> fileList = expandItems(items,mode);
        long startTime = System.currentTimeMillis();
        List<FileRef> fileListChecked = null;
        try {
            running = false;
            // Both totals at -1 mark a task that has not been sized yet. The checks and the sizing
            // run only then, and a failed sizing puts the totals back to -1 so the next execute
            // repeats them.
            if (progress.totalCount == -1 && progress.totalSize == -1) {
                progress.totalCount = 0;
                progress.totalSize = 0;
                // Checks run in order: target folders, default account, free space, then a
                // non-empty file list. The first failure is logged as not resumable.
                if (!checkTargetsExist()) {
                    reportFailure(startTime, false, "vaffi");
                    return false;
                }
                if (!checkStorageReady()) {
                    reportFailure(startTime, false, "vafai");
                    return false;
                }

                if (!checkFreeSpace()) {
                    reportFailure(startTime, false, "vafsf");
                    return false;
                }

                if (!checkSourceItems(fileList)) {
                    reportFailure(startTime, false, "vafsn");
                    return false;
                }
                // In async mode this returns at once, and the totals fill in later while the loop
                // is already running.
                boolean started = startSubTask(fileList);
                if(!started){
                    progress.totalCount = -1;
                    progress.totalSize = -1;
                    reportFailure(startTime, false, "vafu");
                    return false;
                }

            }
            // The speed monitor's first sample then counts only bytes moved from here on.
            lastBytes = progress.doneSize;

            startSpeedMonitor();

            if (fileList.size() > 0){
                TransferItem pre = fileList.get(0);
                progress.currentPath = pre.item.getPath();
                publishProgress(progress);
            }
            progress.state = 2;
            fileListChecked = new ArrayList<FileRef>();
            while (fileList.size() > 0) {

                if (isCancelled()) {
                    return false;
                }
                TransferItem item = fileList.remove(0);
                // A cloud source tagged with a different account from the current user stops the
                // run, returning false without a failure event.
                if(PathUtils.isPcsPath(item.item.getPath())){
                    Object user = item.item.getExtra("user_info");
                    if(user!= null){
                        if(!StringUtils.isEqual(user,PcsAccountManager.getInstance().getCurrentUser())){
                            return false;
                        }
                    }
                }
                // A source already at its own target is skipped and is not added to the handled
                // list.
                if(PathUtils.isSamePath(item.item.getPath(), item.target)){
                    continue;
                }
                boolean status = true;
                if(PathUtils.isUsbPath(item.target) || PathUtils.isSdcardPath(item.target) || PathUtils.isCloudPath(item.target)){
                    // USB, SD card and net-disk (Drive) targets are transferred; for any other
                    // target status stays true and the failure checks below run.
                    status = !this.fileSystem.transfer(this, item, mode);
                }
                // status is true when transfer reported failure, or when the target is not a USB,
                // SD card or cloud path. The failure checks then decide between aborting and
                // moving on.
                if (status) {
                    // A lost Wi-Fi connection clears the sub-progress and ends the run with a
                    // resumable failure.
                    if (!NetworkUtil.isWifiConnected()) {
                        onMessage(9, 0L, 0L);
                        reportFailure(startTime, true, "vafwi");
                        return false;
                    }
                    if (!checkStorageReady()) {
                        reportFailure(startTime, true, "vafai");
                        return false;
                    }
                    // The space check runs only for result code 1, and the target check only for
                    // code 2.
                    if(getResult().code == 1){
                        if (!checkFreeSpace()) {
                            reportFailure(startTime, true, "vafsf");
                            return false;
                        }
                    }

                    if(getResult().code == 2) {
                        if (!checkTargetsExist()) {
                            reportFailure(startTime, true, "vaffi");
                            return false;
                        }
                    }

                    // When the code is not 1, the item counts as handled only if the target folder
                    // still resolves. With code 1, the item is always added.
                    if(getResult().code != 1) {
                        if(FileSystem.getFileItem(target.getRealPath()) == null)continue;
                    }
                    fileListChecked.add(new FileRef(target, item.item.getName()));
                } else {
                    // The copied file is noted for its target folder, so later runs leave it out
                    // until it changes again.
                    BackupFolderDao.getInstance(FileExplorerApplication.getContext()).addRecord(
                            item.target.substring(0, item.target.lastIndexOf('/') + 1), item.item.getPath(),
                            System.currentTimeMillis());
                    // A FileEntry2 is listed under its target file name, which can differ from the
                    // source name.
                    if(item.item instanceof FileEntry2){
                        fileListChecked.add(new FileRef(target, PathUtils.getFileName(item.target)));
                    }else {
                        fileListChecked.add(new FileRef(target, item.item.getName()));
                    }
                }
            }

            // Done counts are snapped to the totals, so the final report shows completion even
            // when the messages fell short.
            if (progress.totalCount > 0) {
                progress.doneCount = progress.totalCount;
            }
            if (progress.totalSize > 0) {
                progress.doneSize = progress.totalSize;
            }
            publishProgress(progress);

            // Both finish codes go through the default branch to DownloadTask.
            if((TaskParams.SkipExisting) getParam(TaskParams.SkipExisting.class) != null && (subItemCount == successCount)){
                onMessage(3, (Object) null);
            }else {
                onMessage(0, (Object) null);
            }

            reportSuccess(startTime);
            return true;
        } catch (Exception exception) {
            // Any exception is turned into error message 10000, and execute returns false.
            onMessage(10000, new TaskResult.TaskError(exception.toString(), exception));
            return false;
        } finally {
            // This stops the speed monitor. Files handled before a return or an exception are
            // still passed on; returns before the loop leave the list null, so nothing is added.
            running = true;
            if (fileListChecked != null && fileListChecked.size() > 0) {
                TransferManager.getInstance().addFiles(fileListChecked, totalWeight);
            }
        }
    }

    private void reportSuccess(long startTime) {
        sendStatistics(true, startTime, true, null);
    }

    private void reportFailure(long startTime, boolean resumable, String errorCode) {
        sendStatistics(false, startTime, resumable, errorCode);
    }

    /**
     * Logs one "kabr" event with the mode, the outcome, the total and done counts, the elapsed
     * seconds and the formatted total size. Failures add the resumable flag and the error code.
     * For example, 1534 ms becomes "1.53". Any exception is dropped.
     */
    private void sendStatistics(boolean success, long startTime, boolean resumable, String errorCode) {
        JSONObject data = new JSONObject();
        try {
            data.put("vaft", mode);
            data.put("vabis", success ? 1 : 0);
            data.put("vabtc", progress.totalCount);
            data.put("vabsc", progress.doneCount);
            long costTime = System.currentTimeMillis() - startTime;
            data.put("vabd", new DecimalFormat("0.00").format(costTime / 1000.0f));
            data.put("vabts", FileSizeFormatter.formatSize(progress.totalSize));
            if(!success){
                data.put("vafiu", resumable);
                data.put("vabfr",errorCode);
            }
            StatisticsManager.getInstance().logEvent("kabr", data);


        } catch (Exception ignored) {
        }
    }

    /**
     * Only SD card and USB targets are checked, and a null space reading passes. Free space is the
     * first entry minus the second. The check fails only at zero or below, not when free space is
     * under totalSize. Message 12 carries totalSize and the free amount.
     */
    private boolean checkFreeSpace() {
        boolean enoughFreeSpace = true;
        if(PathUtils.isSdcardPath(target.getPath()) || PathUtils.isUsbPath(target.getPath())) {
            long[] sizes = StorageInfo.getSpaceInfo(target.getPath());
            if(sizes == null) return true;
            long freeStorage = sizes[0] - sizes[1];
            if (freeStorage <= 0) {
                enoughFreeSpace = false;
            }
            if (!enoughFreeSpace) {
                onMessage(12,
                        new TaskResult.TaskError("Error", new Long[]{progress.totalSize, freeStorage}));
                return false;
            }
        }

        return true;
    }
    private boolean checkStorageReady() {
        // Without a default account, the status becomes 0x0e and message 15 is sent.
        if (AppSettings.getInstance().getDefaultAccount() == null) {
            setStatus(0x0e);
            onMessage(15, (Object) null);
            return false;
        }
        return true;
    }
    /**
     * Fails only when every backup folder for this mode is missing or errors on lookup. It also
     * fails when there are no folders, because 0 >= 0; that case sends message 17.
     */
    private boolean checkTargetsExist() {
        List<BackupFolder> folders = BackupFolderDao.getInstance(FileExplorerApplication.getContext()).getFolders(mode);

        int notExist = 0;
        for(BackupFolder folder:folders){
            try {
                if (!FileSystem.getInstance().exists(folder.path)) {
                    notExist++;
                }
            } catch (FileSystemException e) {
                notExist++;
            }
        }
        if (notExist >= folders.size()) {
            onMessage(17, (Object) null);
            return false;
        }
        return true;
    }


    /**
     * An empty file list fails only for SD card and USB targets, with status 0x0e and message 16.
     */
    private boolean checkSourceItems(List<TransferItem> fileList) {
        if(((PathUtils.isSdcardPath(target.getPath()) || PathUtils.isUsbPath(target.getPath())))
                &&
                (fileList == null || fileList.size() <= 0)){
            setStatus(0x0e);
            onMessage(16, (Object) null);
            return false;
        }
        return true;
    }

    @Override
    public boolean isRestartable() {
        return false;
    }


    @Override
    protected void onPrepare(){
        // Result codes 0 and 4 mark the explorer view for a refresh.
        int status = getResult().code;
        if(status == 0 || 4 == status) {
            FileExplorerActivity.setNeedRefresh(true);
        }
    }


    /**
     * Turns each top-level item into the files to copy, with status 10 set while this runs.
     * Compressed items are listed with the default filter, and all others with the mode's filter.
     * Any FileSystemException outside the per-item listing makes the whole result empty.
     */
    private List<TransferItem> expandItems(ArrayList<TransferItem> fileItems, int mode) {
            try {
                setStatus(10);
                List<TransferItem> result = new ArrayList<TransferItem>();

                for (int i = 0; i < fileItems.size(); i++) {
                    TransferItem fItem = fileItems.get(i);

                    List<FileItem> expandItems = null;
                    try {
                            if(fItem.item instanceof com.manager.fs.impl.compress.CompressedFileItem){
                                expandItems = FileSystem.getInstance().listFiles(fItem.item, true, FileFilter2.DEFAULT);
                            }else {
                                expandItems = FileSystem.getInstance().listFiles(fItem.item, true, createOperation(mode));
                            }
                    } catch (FileSystemException ex) {
                    }
                    // If the listing failed, the item is kept as it is only when its real path
                    // exists. An empty listing keeps the item unchanged.
                    if (expandItems == null) {
                        if(FileSystem.getInstance().exists(fItem.item.getRealPath())){
                            result.add(fItem);
                        }
                    } else if(expandItems.size() == 0){
                        result.add(fItem);
                    }else {
                        // Listed files go directly under the item's target by file name alone, so
                        // nested paths are flattened. This folder is also the key that execute
                        // uses when it records a copy.
                        String targetD = fItem.target;

                        if (!targetD.endsWith("/")) targetD += "/";


                            List<BackupRecord> checkFileItems = BackupFolderDao.getInstance(FileExplorerApplication.getContext()).getRecords(targetD);

                            // items not already backed up with an equal or newer time
                            List<FileItem> sourceItems = new ArrayList<FileItem>();

                            if (checkFileItems.size() <= 0) {
                                sourceItems.addAll(expandItems);
                            } else {
                                for (int j = 0; j < expandItems.size(); j++) {
                                    FileItem expandItem = expandItems.get(j);
                                    String path = expandItem.getPath();
                                    long mtime = expandItem.getLastModified();
                                    boolean isAdd = true;
                                    for (int k = 0; k < checkFileItems.size(); k++) {
                                        BackupRecord checkFileItem = checkFileItems.get(k);
                                        // A file is skipped when a record for its path is newer
                                        // than its modification time. For example, with a record
                                        // at 5000, a file modified at 4000 is skipped and one
                                        // modified at 6000 is copied again.
                                        if (path.equals(checkFileItem.path) && mtime < checkFileItem.lastModified) {
                                            isAdd = false;
                                            break;
                                        }
                                    }
                                    if (isAdd) {
                                        sourceItems.add(expandItem);
                                    }
                                }
                            }
                            for (int j = 0; j < sourceItems.size(); j++) {
                                result.add(new TransferItem(sourceItems.get(j), targetD + PathUtils.getFileName(sourceItems.get(j).getPath()), 0));
                            }
                    }
                }
                return result;
            } catch (FileSystemException e) {
                return Collections.emptyList();
            }
    }


    /**
     * Modes other than 1 to 4 give a null filter.
     */
    private FileFilter2 createOperation(int mode) {
        FileFilter2 operation = null;
        switch (mode) {
            case 1:
                operation = new AudioFileFilter();
                break;
            case 2:
                operation = new DocumentFileFilter();
                break;
            case 3:
                operation = new ArchiveFileFilter();
                break;
            case 4:
                operation = new FolderFileFilter();
                break;
        }
        return operation;
    }


    private void initTaskInfo() {
        // With no items, no task info is written at all. startTimestamp keeps its first value,
        // since -1 marks it as unset.
        if (items == null || items.size() == 0) return;
        FileItem selectedItem = items.get(0).item;
        if (startTimestamp == -1) {
            startTimestamp = System.currentTimeMillis();
        }
        putInfo("task_id", getId());
        putInfo("start_time", startTimestamp);
        putInfo("task_type", taskType);
        putInfo("restartable", restartable);
        // The file type comes from the item when it is known, and otherwise from its name through
        // MimeUtils.
        if (((FileItem) selectedItem).getFileType().isKnown()) {
            putInfo("file_type", ((FileItem) selectedItem).getFileType().getValue());
        } else {
            putInfo("file_type", MimeUtils.getFileType(selectedItem.getName()));
        }
        putInfo("items_selected_count", items.size());

        // Compressed items take their source folder from getPath, while all others use
        // getRealPath.
        if(selectedItem instanceof com.manager.fs.impl.compress.CompressedFileItem){
            putInfo("source", PathUtils.getStatisticsPath(PathUtils.getParentPath(selectedItem.getPath())));
        }else {
            putInfo("source", PathUtils.getStatisticsPath(PathUtils.getParentPath(selectedItem.getRealPath())));
        }
        putInfo("target", PathUtils.getStatisticsPath(this.target.getRealPath()));
        putInfo("status", 1);
    }


    /**
     * Every second, the thread samples the bytes moved since the last tick into a 30-slot ring,
     * which gives a 30-second sliding window. It publishes the speed only while the status is 12.
     */
    private void startSpeedMonitor() {
        //record speed.
        new Thread() {

            int index;

            final int SAMPLE_INTERVAL = 1000; //ms

            final int MAX_RECORDS = 30000 / SAMPLE_INTERVAL;

            long[] bytes = new long[MAX_RECORDS];

            int cursor = 0;

            long totalCost = 0;

            @Override
            public void run() {
                Arrays.fill(bytes, 0);
                while (!running) {
                    try {
                        Thread.sleep(SAMPLE_INTERVAL);
                    } catch (Exception e) {
                    }
                    cursor++;
                    if (isRunning()) {
                        long currentBytes = progress.doneSize - lastBytes;
                        // totalCost stays the sum of the ring: the slot's old value is subtracted
                        // as the new one replaces it.
                        totalCost += (currentBytes - bytes[index]);
                        bytes[index] = currentBytes;
                        lastBytes = progress.doneSize;

                        // no bytes in this and the last three samples
                        boolean timeout = false;
                        // Four zero samples in a row, the current one and the three before it,
                        // count as a stall and force the speed to 0.
                        if (currentBytes == 0 && cursor > 3) {
                            int c0 = (index - 1 + MAX_RECORDS) % MAX_RECORDS;
                            int c1 = (index - 2 + MAX_RECORDS) % MAX_RECORDS;
                            int c2 = (index - 3 + MAX_RECORDS) % MAX_RECORDS;
                            timeout = bytes[c0] == 0 && bytes[c1] == 0 && bytes[c2] == 0;
                        }

                        // The speed is the window sum divided by the window seconds, min(cursor,
                        // 30). For example, 5 ticks at 1 MB each give 5 MB / 5 s = 1 MB/s. It is
                        // also 0 once doneSize reaches totalSize.
                        if (progress.doneSize < progress.totalSize && !timeout) {
                            progress.speed = (int) ((float) totalCost
                                    / ((Math.min(cursor, MAX_RECORDS) * SAMPLE_INTERVAL) / 1000.0));
                        } else {
                            progress.speed = 0;
                        }

                        if (getStatus() == 12) {
                            publishProgress(progress);
                        }
                    }
                    // The index is advanced after the write, so the first tick fills slot 0 and
                    // the following tick fills slot 1.
                    index = cursor % MAX_RECORDS;
                }
            }

        }.start();
    }

    /**
     * The sub-task sizes the same file list with this task's params. In async mode it runs in the
     * background and its totals are collected when its status reaches 4. Otherwise it runs here,
     * and any other final status forwards its result code and data and returns false.
     */
    private boolean startSubTask(List<TransferItem> fileList) {
        subTask = new FolderSizeTask(fileSystem,fileList,true,this.mode);
        subTask.setParams(getParams());
        if(AppSettings.getInstance().isAsyncSizeCount() ){
            subTask.addListener(new TaskStatusListener() {
                @Override
                public void onTaskStatusChange(DownloadTask task, int oldStatus,
                                               int newStatus) {
                    if (subTask.getStatus() == 4) {
                        collectSubTaskResults();
                    }
                }
            });
            subTask.runTask(true);
            return true;
        }else {
            subTask.runTask(false);
            if (subTask.getStatus() != 4) {
                TaskResult result = subTask.getResult();
                onMessage(result.code, result.data);
                return false;
            } else {
                collectSubTaskResults();
            }
        }
        return true;
    }

    /**
     * Adds each root's files plus folders to totalCount and its size to totalSize, on top of the
     * zeros set in execute. For example, roots of (3 files, 1 folder, 2048 bytes) and (2, 0, 1024)
     * give 6 and 3072. The size counts as known only when it is above 0.
     */
    private void collectSubTaskResults() {
        List<FolderSizeTask.FileNode> nodes = subTask.getRoots();
        for (int i = 0; i < nodes.size(); i++) {
            FolderSizeTask.FileNode node = nodes.get(i);
            progress.totalCount += node.itemCount + node.dirCount;
            progress.totalSize += node.size;
        }
        if (progress.totalSize > 0) {
            progress.sizeKnown = true;
        }
        putInfo("size", progress.totalSize);
    }
}
