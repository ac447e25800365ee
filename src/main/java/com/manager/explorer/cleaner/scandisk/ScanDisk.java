package com.manager.explorer.cleaner.scandisk;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import controlfile.CleanFilter;

/**
 * Walks storage folders and hands every file and every empty folder, as a ScanResult, to the
 * cleaner's filters in the order of their level; a filter that takes a result marks it handled
 * and the later ones do not see it.
 */
public class ScanDisk {
    /** Extensions of files that are junk wherever they lie. */
    private static final String[] JUNK_EXTENSIONS = {"tmp", "temp", "log"};
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Folders deeper than this are not walked. */
    private static final int MAX_DEPTH = 32;

    private static ScanDisk instance;
    private final Set<String> junkExtensions = new HashSet<String>();

    private ScanDisk() {
        Collections.addAll(junkExtensions, JUNK_EXTENSIONS);
    }

    public static synchronized ScanDisk getInstance() {
        if (instance == null) {
            instance = new ScanDisk();
        }
        return instance;
    }

    /**
     * True for the extension (with or without its dot) of a file that is junk by its type alone,
     * such as ".tmp" or ".log".
     */
    public boolean isSupported(String ext) {
        if (ext == null) {
            return false;
        }
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return junkExtensions.contains(ext.toLowerCase(Locale.US));
    }

    /**
     * The path a result of another kind stands for: an empty folder stands for itself; null for
     * anything else, which the cleaner then leaves alone.
     */
    public String resolve(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String[] names = file.isDirectory() ? file.list() : null;
        return names != null && names.length == 0 ? path : null;
    }

    /**
     * Walks the roots on the calling thread until done or stop is set.
     */
    public void scan(List<String> roots, List<CleanFilter> filters, AtomicBoolean stop) {
        List<CleanFilter> ordered = new ArrayList<CleanFilter>(filters);
        Collections.sort(ordered, new Comparator<CleanFilter>() {
            @Override
            public int compare(CleanFilter a, CleanFilter b) {
                return a.getLevel() - b.getLevel();
            }
        });
        Set<String> seen = new HashSet<String>();
        for (String root : roots) {
            if (stop.get()) {
                break;
            }
            walk(new File(root), ordered, stop, seen, 0);
        }
    }

    private void walk(File dir, List<CleanFilter> filters, AtomicBoolean stop, Set<String> seen, int depth) {
        if (stop.get() || depth > MAX_DEPTH) {
            return;
        }
        try {
            // a folder reached twice through a link is walked once
            if (!seen.add(dir.getCanonicalPath())) {
                return;
            }
        } catch (java.io.IOException e) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        boolean writable = dir.canWrite();
        for (File child : children) {
            if (stop.get()) {
                return;
            }
            if (child.isDirectory()) {
                String[] names = child.list();
                if (names != null && names.length == 0) {
                    dispatch(newResult(child, ScanResult.TYPE_FOLDER, writable), filters);
                } else {
                    walk(child, filters, stop, seen, depth + 1);
                }
            } else if (child.isFile()) {
                dispatch(newResult(child, ScanResult.TYPE_FILE, writable), filters);
            }
        }
    }

    private static ScanResult newResult(File file, int type, boolean parentWritable) {
        long size = file.isFile() ? file.length() : 0;
        long modified = file.lastModified();
        ScanResult.ScanEntry entry = new ScanResult.ScanEntry(file.getAbsolutePath(), file.getName(), size, modified);
        return new ScanResult(file.getAbsolutePath(), parentWritable ? type : ScanResult.TYPE_READ_ONLY,
                new ScanResult.ScanEntry[]{entry}, 1, size, System.currentTimeMillis() - modified < DAY);
    }

    private static void dispatch(ScanResult result, List<CleanFilter> filters) {
        for (CleanFilter filter : filters) {
            filter.dispatchScanned(result);
            if (result.handled) {
                return;
            }
        }
    }
}
