/*
 * Copies one inclusive byte range of a source path to the same offsets in a destination path,
 * resuming after whatever count the shared segment info already records. The setters must all be
 * called before run, which runs on a background thread and reports each chunk to the task as it
 * goes. Callers read isFinished afterwards to learn whether the whole range arrived. For a
 * FileTask, the copy waits while the task status is 3 and resumes when a listener sees status 2.
 */
package com.manager.explorer.pop.multicopy;

import android.os.ConditionVariable;
import android.os.Process;

import com.manager.explorer.util.TypedMap;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileSystem;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.FileTask;
import controlfile.DownloadTask;
import controlfile.TaskStatusListener;

import java.io.InputStream;
import java.io.OutputStream;

public class SegmentCopier implements Runnable {

    private MultiThreadCopy.SegmentInfo segmentInfo;

    private final DownloadTask task;

    private String sourcePath;

    private long startOffset;

    private long endOffset;

    private String destPath;

    private int bufferSize;

    private long segmentIndex;

    private boolean finished;

    /**
     * Opened by the status listener and closed again after each wake-up, so the next wait blocks
     * until a fresh status change.
     */
    private ConditionVariable resumeSignal = new ConditionVariable();


    public SegmentCopier(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        final boolean isControlFile = task instanceof FileTask;

        TaskStatusListener statusListener = null;
        if (isControlFile){
            statusListener = new TaskStatusListener() {
                @Override
                public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
                    if (newStatus == 2){
                        resumeSignal.open();
                    }
                }
            };
            // Registered only for the length of this run and removed in the finally block, so no
            // listener outlives the copy.
            task.addListener(statusListener);
        }

        byte[] buffer = new byte[bufferSize];
        OutputStream out = null;
        InputStream in = null;

        try {
            // Bytes already written by an earlier run: with start 100, end 199 and 40 already
            // written, both streams open at offset 140 and 60 bytes remain.
            long len = segmentInfo.totalWriteLen;

            TypedMap args = null;

            if (PathUtils.supportsEndOffset(sourcePath) || PathUtils.usesExclusiveEndOffset(sourcePath)){
                args = new TypedMap();
                // The stored end is inclusive, so paths with an exclusive end receive endOffset +
                // 1, for example 200 for an end of 199.
                args.put("end_offset", PathUtils.usesExclusiveEndOffset(sourcePath) ? endOffset + 1 : endOffset);
            }

            in = FileSystem.getInstance().openInputStream(sourcePath, startOffset + len, args);

            out = FileSystem.getInstance().openOutputStream(destPath, startOffset + len, true);

            while (len < endOffset - startOffset + 1){
                // 检测线程状态
                if (isControlFile && task.getStatus() == 3){
                    // 如果控制文件任务暂停，下载的子线程也要 block
                    resumeSignal.block();
                    resumeSignal.close();
                }


                int readLen;
                // Clamps the final read to the bytes left: for a 100-byte range with 90 done and a
                // 32-byte buffer, it asks for only 10.
                if (bufferSize + len > endOffset - startOffset + 1){
                    readLen = in.read(buffer, 0, (int) (endOffset - startOffset + 1 - len));
                } else {
                    readLen = in.read(buffer, 0, bufferSize);
                }

                // A short source ends the loop early; the length check below then returns with
                // finished still false.
                if (readLen == -1){
                    break;
                }

                out.write(buffer, 0, readLen);
                len += readLen;

                // Kept in the shared segment info so a later run can resume from this point.
                segmentInfo.totalWriteLen = len;
                task.sendMessage(14, segmentIndex, (long) readLen);
                task.sendMessage(2, (long) readLen, sourcePath);

                if (task.isCancelled()){
                    return;
                }

                if (len == endOffset - startOffset + 1){
                    break;
                }
            }

            // 如果已经下载的字节数不与预期相符合，则表示下载失败
            if (len < (endOffset - startOffset + 1))
                return;

            // Reached only when the full range was written; cancellation, a short read or any
            // swallowed exception leave it false.
            finished = true;

        } catch (Exception ignored){
        } finally {
            FileSizeFormatter.closeQuietly(out);
            FileSizeFormatter.closeQuietly(in);
            if (statusListener != null){
                task.removeListener(statusListener);
            }
        }
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setSegmentIndex(long segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setSegmentInfo(MultiThreadCopy.SegmentInfo segmentInfo) {
        this.segmentInfo = segmentInfo;
    }


    public boolean isFinished() {
        return finished;
    }

}
