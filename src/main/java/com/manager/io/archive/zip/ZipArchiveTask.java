/*
 * Packs a list of files and folders into one zip through zip4j, reporting to the task's
 * TaskProgress. compress first gathers every source into an ArchiveEntryList for its count and
 * total size and starts the progress. writeEntries then streams each entry into a temporary file
 * and checks the progress's cancel flag between blocks. Only when every entry was written is the
 * temporary file swapped in; an existing archive is moved aside to a backup first and restored if
 * the move fails. Any failure reaches the caller as the original Throwable, not wrapped.
 */
package com.manager.io.archive.zip;

import com.manager.fs.FileSystem;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.ArchiveEntryList;
import controlfile.ArchiveTask;
import controlfile.TaskProgress;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a zip archive with zip4j; with a password every file in it is locked with AES-256. The
 * archive is written to a ".tmp" file beside it and moved into place once complete, so a failed
 * or cancelled run leaves an archive already there as it was.
 */
public class ZipArchiveTask extends ArchiveTask {
    /**
     * Each file is copied through a buffer of this size, so progress and the cancel check happen
     * once per block of at most this many bytes.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final String password;

    /**
     * pass may be null or empty, and either means an unlocked archive; the empty map goes to
     * ArchiveTask as is.
     */
    public ZipArchiveTask(String distName, TaskProgress progress, String pass) {
        super(distName, progress, new HashMap<String, String>());
        this.password = pass;
    }

    @Override
    public void compress(List<String> srcFiles) {
        try {
            // The shared byte counter is reset so that a second run of the same task starts its
            // percentage from zero.
            processedBytes = 0;
            File target = new File(archivePath);
            File parent = target.getParentFile();
            // The folder the archive goes into is made first; if that fails, the task stops before
            // any source is read.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("path_create_error: " + parent);
            }
            ArchiveEntryList list = new ArchiveEntryList(progress);
            for (String path : srcFiles) {
                list.add(new File(path));
            }
            // Cancelled before writing begins: return without creating the temporary file or
            // touching the target.
            if (progress.isCancelled()) {
                return;
            }
            progress.start(target.getName(), list.getCount(), list.getTotalSize());

            File tempFile = new File(archivePath + ".tmp");
            // Only a non-empty password locks the archive; this flag picks the stream constructor
            // and also the per-entry AES settings in writeEntries.
            boolean locked = password != null && password.length() > 0;
            boolean written = false;
            try {
                ZipOutputStream out = locked
                        ? new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)), password.toCharArray())
                        : new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
                try {
                    written = writeEntries(out, list, locked);
                } finally {
                    // The stream is closed whether or not writing finished, before its file is
                    // moved or deleted below.
                    out.close();
                }
                // Nothing is moved unless every entry went in; a cancelled run leaves written
                // false, and the finally below removes the partial temp file.
                if (written) {
                    FileSystem fs = FileSystem.getInstance();
                    File backup = new File(archivePath + ".bak");
                    boolean hadOld = target.exists();
                    // An existing archive is renamed to .bak instead of deleted, so it can be put
                    // back if the move below fails.
                    if (hadOld && !target.renameTo(backup)) {
                        throw new IOException("cannot move " + target + " to " + backup);
                    }
                    boolean moved = false;
                    try {
                        moved = fs.move(FileSystem.resolve(tempFile.getAbsolutePath()), archivePath);
                    } finally {
                        // This runs even when move throws, so the old archive is restored in every
                        // failing case.
                        if (!moved && hadOld) {
                            backup.renameTo(target);
                        }
                    }
                    if (!moved) {
                        throw new IOException("cannot move " + tempFile + " to " + archivePath);
                    }
                    if (hadOld) {
                        fs.delete(backup.getAbsolutePath());
                    }
                }
            } finally {
                // After a successful move the temp file no longer exists and nothing is deleted;
                // after a failure, a cancel or a failed move the partial temp file is removed.
                if (!written || tempFile.exists()) {
                    tempFile.delete();
                }
            }
        } catch (Throwable t) {
            // rethrow never returns; the throw only lets the compiler treat this as the end of the
            // method.
            throw rethrow(t);
        }
    }

    /**
     * Writes each entry of the list; false when the task was cancelled on the way.
     */
    private boolean writeEntries(ZipOutputStream out, ArchiveEntryList list, boolean locked) throws IOException {
        // total is 0 when the sources hold only folders or empty files, and that case is reported
        // as 100 percent.
        long total = list.getTotalSize();
        byte[] buffer = new byte[BUFFER_SIZE];
        for (ArchiveEntryList.Entry entry : list.getEntries()) {
            if (progress.isCancelled()) {
                return false;
            }
            ZipParameters params = new ZipParameters();
            params.setFileNameInZip(entry.name);
            params.setLastModifiedFileTime(entry.file.lastModified());
            params.setCompressionMethod(CompressionMethod.DEFLATE);
            if (locked) {
                params.setEncryptFiles(true);
                params.setEncryptionMethod(EncryptionMethod.AES);
                params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            }
            out.putNextEntry(params);
            // A folder gets an entry with no data and no current-file report.
            if (!entry.file.isDirectory()) {
                progress.setCurrentFile(entry.file.getName(), entry.file.length());
                InputStream in = new FileInputStream(entry.file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > -1) {
                        if (progress.isCancelled()) {
                            return false;
                        }
                        out.write(buffer, 0, n);
                        processedBytes += n;
                        // Percent of all bytes so far: with total 200 and 50 bytes written this
                        // reports 25.
                        progress.setProgress(total > 0 ? processedBytes * 100 / total : 100);
                    }
                } finally {
                    FileSizeFormatter.closeQuietly(in);
                }
            }
            out.closeEntry();
        }
        return true;
    }

    @Override
    public void cancel() {
        // the writer sees the progress's cancel flag between blocks
        progress.cancel();
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable, checked or not,
        // propagates with its own type.
        throw (T) thrown;
    }
}
