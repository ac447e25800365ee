package com.manager.io.archive.sevenzip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The 7-Zip backend, written on commons-compress (7z with LZMA2 from org.tukaani xz, AES-256
 * for a password) in place of a native 7-Zip library. An archive job tells its ArchiveCallback
 * which file it is on and how far it is, and stops at the next block once cancelled.
 */
public class SevenZipArchive {

    /**
     * Hears an archive job's progress; called on the thread that runs the job.
     */
    public interface ArchiveCallback {
        /**
         * writed of total bytes are done (percent of them), at speed bytes a second.
         */
        void onProgress(SevenZipArchive archive, long total, long writed, long percent, long speed);

        /**
         * The file at filepath is being read now.
         */
        void onFileStart(SevenZipArchive archive, String filepath);
    }

    private static final int BUFFER_SIZE = 64 * 1024;

    protected final ArchiveCallback callback;
    protected volatile boolean cancelled = false;

    protected SevenZipArchive(ArchiveCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops the job at its next block.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Packs files and folders (with everything in them) into a new 7z archive, each under its
     * own name at the top.
     */
    public static class SevenZipOutArchive extends SevenZipArchive {
        private final List<String> sources;

        public SevenZipOutArchive(List<String> sources, ArchiveCallback callback) {
            super(callback);
            this.sources = sources;
        }

        /**
         * Writes the archive to path (taken under workDir when relative), its content locked with
         * password when one is given. True when it was written; false when the job was
         * cancelled, leaving a partial file behind. A file that cannot be read or written throws.
         */
        public boolean archive(String workDir, String path, String password) throws IOException {
            File out = new File(path);
            if (!out.isAbsolute()) {
                out = new File(workDir, path);
            }
            List<File> files = new ArrayList<File>();
            List<String> names = new ArrayList<String>();
            long total = 0;
            for (String source : sources) {
                File file = new File(source);
                total += collect(file, file.getName(), files, names);
            }
            SevenZOutputFile archive = password == null || password.length() == 0
                    ? new SevenZOutputFile(out)
                    : new SevenZOutputFile(out, password.toCharArray());
            long done = 0;
            long startTime = System.currentTimeMillis();
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                for (int i = 0; i < files.size(); i++) {
                    if (cancelled) {
                        return false;
                    }
                    File file = files.get(i);
                    SevenZArchiveEntry entry = archive.createArchiveEntry(file, names.get(i));
                    archive.putArchiveEntry(entry);
                    if (!file.isDirectory()) {
                        callback.onFileStart(this, file.getAbsolutePath());
                        InputStream in = new FileInputStream(file);
                        try {
                            int n;
                            while ((n = in.read(buffer)) > -1) {
                                if (cancelled) {
                                    return false;
                                }
                                archive.write(buffer, 0, n);
                                done += n;
                                long elapsed = Math.max(System.currentTimeMillis() - startTime, 1);
                                callback.onProgress(this, total, done, total > 0 ? done * 100 / total : 100,
                                        done * 1000 / elapsed);
                            }
                        } finally {
                            in.close();
                        }
                    }
                    archive.closeArchiveEntry();
                }
                archive.finish();
            } finally {
                archive.close();
            }
            return true;
        }

        /**
         * Adds the file, or the folder and everything in it, under name; the bytes of its files.
         */
        private static long collect(File file, String name, List<File> files, List<String> names) {
            if (file.isDirectory()) {
                files.add(file);
                names.add(name);
                long size = 0;
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        size += collect(child, name + "/" + child.getName(), files, names);
                    }
                }
                return size;
            }
            files.add(file);
            names.add(name);
            return file.length();
        }
    }
}
