package controlfile;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app as the analysis sees it: its package file, plus the size of its data in
 * internal storage and the cache folders found for it.
 */
public class AppEntry extends FileEntry2 {
    private long internalSize;
    private final List<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();

    public AppEntry(ApplicationInfo appInfo, String label, long size, long modified) {
        super(appInfo, label, size, modified);
    }

    /**
     * The bytes the app keeps in internal storage (its data and cache there).
     */
    public long getInternalSize() {
        return internalSize;
    }

    public void setInternalSize(long internalSize) {
        this.internalSize = internalSize;
    }

    /**
     * The app's cache folders on storage; those picked are emptied by CacheCleaner.
     */
    public List<CacheEntry> getCacheEntries() {
        return cacheEntries;
    }

    public void addCacheEntry(CacheEntry entry) {
        cacheEntries.add(entry);
    }
}
