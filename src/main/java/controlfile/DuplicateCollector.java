/*
 * The collector is used in order: reset, then collect calls while a scan walks its folders, then
 * finish, then getGroups and delete on the result. All shared state is guarded by the collector's
 * own lock; collect takes it once per file, so concurrent callers interleave file by file. finish
 * works through the size buckets, hashing each file of a bucket with more than one file and
 * keeping the hash buckets that hold two or more. cancel and isFinished take no lock, so they can
 * be called while finish holds it.
 */
package controlfile;

import com.manager.explorer.util.Logger;
import com.manager.explorer.util.MimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds the duplicate files of a scan: collect takes the files of each folder (from several
 * threads), grouped by size; finish compares the contents of files of the same size, and files
 * with equal bytes make one group. Empty files are left out: they are all equal.
 */
public class DuplicateCollector {
    private static final String TAG = "DuplicateCollector";

    /**
     * Maps a size in bytes to the files of that size. collect fills it, finish reads it, and
     * delete trims it.
     */
    private final Map<Long, List<FileResult>> bySize = new HashMap<Long, List<FileResult>>();
    /**
     * Filled only by finish; until then getGroups returns an empty list.
     */
    private final List<List<FileResult>> groups = new ArrayList<List<FileResult>>();
    /**
     * Only stored and handed back here; no method of this class reads it for its own work.
     */
    private final List<String> rootPaths = new ArrayList<String>();
    private int analyzeType;
    /**
     * finish checks it only between size buckets, so a bucket already started is hashed in full.
     */
    private volatile boolean cancelled;
    /**
     * finish sets it even when a cancel cut the work short, so it means finish returned, not that
     * every bucket was compared.
     */
    private volatile boolean finished;

    public DuplicateCollector(int analyzeType) {
        this.analyzeType = analyzeType;
    }

    /**
     * The cancel flag is cleared too, so a cancelled collector can be used for a new scan.
     */
    public synchronized void reset() {
        bySize.clear();
        groups.clear();
        rootPaths.clear();
        cancelled = false;
        finished = false;
    }

    /**
     * 1 music, 2 pictures, 3 videos, 4 documents, 5 apk files; any other value takes every file.
     */
    public synchronized void setAnalyzeType(int analyzeType) {
        this.analyzeType = analyzeType;
    }

    public synchronized void setRootPaths(List<String> paths) {
        rootPaths.clear();
        if (paths != null) {
            rootPaths.addAll(paths);
        }
    }

    public synchronized List<String> getRootPaths() {
        return new ArrayList<String>(rootPaths);
    }

    /**
     * The choice depends only on the file name, through MimeUtils.
     */
    private boolean isWanted(String name) {
        switch (analyzeType) {
            case 1:
                return MimeUtils.isAudio(name);
            case 2:
                return MimeUtils.isImage(name);
            case 3:
                return MimeUtils.isVideo(name);
            case 4:
                return MimeUtils.isDocument(name);
            case 5:
                return MimeUtils.isApk(name);
            default:
                return true;
        }
    }

    public void collect(ScanResult result) {
        for (FileResult file : result.getFiles()) {
            // The filter runs outside the lock, so only the map update below is serialized.
            if (file.getSize() <= 0 || !isWanted(file.getName())) {
                continue;
            }
            synchronized (this) {
                // Three files of 4096 bytes end up in one list, while a lone 10-byte file stays
                // alone and is never read.
                List<FileResult> same = bySize.get(file.getSize());
                if (same == null) {
                    same = new ArrayList<FileResult>(2);
                    bySize.put(file.getSize(), same);
                }
                same.add(file);
            }
        }
    }

    /**
     * Compares the files of equal size by content. The groups come largest file first.
     */
    public synchronized void finish() {
        // Groups are rebuilt from scratch, so calling finish again does not add the same groups
        // twice.
        groups.clear();
        for (List<FileResult> same : bySize.values()) {
            if (cancelled) {
                break;
            }
            // A file with a unique size cannot have a duplicate, so it is not read at all.
            if (same.size() < 2) {
                continue;
            }
            Map<String, List<FileResult>> byDigest = new HashMap<String, List<FileResult>>();
            for (FileResult file : same) {
                String digest = digest(file.getFile());
                // An unreadable file is left out, so it joins no group.
                if (digest == null) {
                    continue;
                }
                List<FileResult> equal = byDigest.get(digest);
                if (equal == null) {
                    equal = new ArrayList<FileResult>(2);
                    byDigest.put(digest, equal);
                }
                equal.add(file);
            }
            // One size bucket can give several groups. Four files with digests A, A, B and C give
            // one group of two, and B and C are dropped.
            for (List<FileResult> equal : byDigest.values()) {
                if (equal.size() > 1) {
                    groups.add(equal);
                }
            }
        }
        Collections.sort(groups, new Comparator<List<FileResult>>() {
            @Override
            public int compare(List<FileResult> a, List<FileResult> b) {
                // Every file in a group has the same size, so the first file stands for the group.
                // A 5000-byte group comes before a 300-byte one; groups of equal size are ordered
                // by their first path.
                long sub = b.get(0).getSize() - a.get(0).getSize();
                // The long difference is turned into -1 or 1 rather than cast to int, which could
                // overflow for sizes over 2 GB.
                return sub == 0 ? a.get(0).getPath().compareTo(b.get(0).getPath()) : (sub < 0 ? -1 : 1);
            }
        });
        finished = true;
        Logger.debug(TAG, "duplicate groups: " + groups.size());
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The groups of files with equal bytes, each with two files or more.
     */
    public synchronized List<List<FileResult>> getGroups() {
        // The inner lists are copied as well, since delete later changes them in place.
        List<List<FileResult>> copy = new ArrayList<List<FileResult>>(groups.size());
        for (List<FileResult> group : groups) {
            copy.add(new ArrayList<FileResult>(group));
        }
        return copy;
    }

    /**
     * Deletes the chosen files that are still on the disk and drops them from their groups; a
     * group left with one file is no longer a duplicate. True when every chosen file is gone.
     */
    public synchronized boolean delete(List<DuplicateDeleteParam> params) {
        boolean all = true;
        for (DuplicateDeleteParam param : params) {
            File file = new File(param.path);
            // A file already gone from the disk counts as deleted and is still dropped from the
            // groups. A file that fails to delete makes the result false and stays listed.
            if (file.exists() && !file.delete()) {
                all = false;
                continue;
            }
            Iterator<List<FileResult>> it = groups.iterator();
            while (it.hasNext()) {
                List<FileResult> group = it.next();
                Iterator<FileResult> files = group.iterator();
                while (files.hasNext()) {
                    if (files.next().getPath().equals(param.path)) {
                        files.remove();
                    }
                }
                // A group with only one file left is no longer a duplicate; an iterator removal
                // keeps the outer loop valid.
                if (group.size() < 2) {
                    it.remove();
                }
            }
            // The bucket is found by the size given in the param, so it must match the size
            // collect recorded, or the entry stays in bySize.
            List<FileResult> same = bySize.get(param.size);
            if (same != null) {
                Iterator<FileResult> files = same.iterator();
                while (files.hasNext()) {
                    if (files.next().getPath().equals(param.path)) {
                        files.remove();
                    }
                }
            }
        }
        return all;
    }

    private static String digest(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[64 * 1024];
            int n;
            // The file is read in 64 KB chunks until read returns -1 at end of file.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte becomes two lowercase hex digits, so an MD5 digest is a 32-character
                // string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException e) {
            Logger.debug(TAG, "can't read " + file + ": " + e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
