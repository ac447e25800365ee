package com.manager.explorer.pop.multicopy;

import com.manager.fs.FileSystem;

import controlfile.DownloadTask;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies one file in several parts at once: each part is a range of bytes that a SegmentCopier
 * thread reads from the source and writes to the same range of the target. A copy that stops
 * leaves the target cut after its first gap, so it holds only the start of the source.
 */
public class MultiThreadCopy {
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * How far one part got: the bytes of its range already written.
     */
    public static class SegmentInfo {
        public long totalWriteLen;
    }

    /**
     * Copies the length bytes of source to target in the given number of parts and waits for
     * them; the task gets the copiers' progress messages. True when every part was copied
     * whole.
     */
    public static boolean copy(DownloadTask task, String source, String target, long length, int parts)
            throws IOException {
        FileSystem fileSystem = FileSystem.getInstance();
        fileSystem.openOutputStream(target, 0, false).close();
        long partSize = (length + parts - 1) / parts;
        List<SegmentCopier> copiers = new ArrayList<SegmentCopier>();
        List<Thread> threads = new ArrayList<Thread>();
        List<SegmentInfo> infos = new ArrayList<SegmentInfo>();
        for (int i = 0; i < parts; i++) {
            long start = i * partSize;
            long end = Math.min(length, start + partSize) - 1;
            if (start > end) {
                break;
            }
            SegmentCopier copier = new SegmentCopier(task);
            copier.setSourcePath(source);
            copier.setDestPath(target);
            copier.setStartOffset(start);
            copier.setEndOffset(end);
            copier.setBufferSize(BUFFER_SIZE);
            copier.setSegmentIndex(i);
            infos.add(new SegmentInfo());
            copier.setSegmentInfo(infos.get(i));
            Thread thread = new Thread(copier, "SegmentCopier-" + i);
            copiers.add(copier);
            threads.add(thread);
            thread.start();
        }
        boolean finished = true;
        boolean interrupted = false;
        for (int i = 0; i < threads.size(); i++) {
            try {
                threads.get(i).join();
            } catch (InterruptedException e) {
                interrupted = true;
                i--;
                continue;
            }
            finished &= copiers.get(i).isFinished();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; !finished && i < copiers.size(); i++) {
            if (!copiers.get(i).isFinished()) {
                RandomAccessFile cut = new RandomAccessFile(target, "rw");
                cut.setLength(i * partSize + infos.get(i).totalWriteLen);
                cut.close();
                break;
            }
        }
        return finished;
    }
}
