/*
 * Keeps the unlock state of each lock in two layers: an in-memory list of unlocked lock ids, and
 * boolean entries in the default shared preferences keyed by the lock id plus "_card_result".
 * markUnlocked and markLocked write the preference synchronously and then update the list.
 * restoreResults rebuilds the list from the stored flags for a given set of ids. isUnlocked reads
 * only the list, so a new store reports nothing as unlocked until restoreResults runs. A separate
 * weak-keyed map caches string values per key, and two helpers read or remove any string
 * preference.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class UnlockCardStore {
    /**
     * The keys are weak, so an entry can disappear once nothing else references its key string;
     * containsCached can then turn false without removeCached being called.
     */
    private WeakHashMap<String, String> resultCache;
    private List<String> unlockedIds;

    public UnlockCardStore() {
        resultCache = new WeakHashMap<>();
        unlockedIds = new ArrayList<>();
        init();
    }

    private void init() {
    }

    public void restoreResults(String[] cards) {
        // A null array is ignored, and an empty one reads nothing.
        if (cards == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileExplorerApplication.getInstance());
        for (String lockId : cards) {
            // Ids that were never stored read as false and are skipped. Each id stored as true
            // goes through markUnlocked, which writes the same true value again.
            boolean result = sp.getBoolean(lockId + "_card_result", false);
            if (result) {
                markUnlocked(lockId);
            }
        }
    }

    public String getPreference(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileExplorerApplication.getInstance());
        // Returns the empty string, not null, when the key is absent.
        return sp.getString(key, "");
    }

    public void removePreference(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileExplorerApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void clearUnlock(String lockId) {
    }

    public String getCached(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return null;
        }
        return resultCache.get(lockId);
    }

    public boolean containsCached(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return false;
        }
        return resultCache.containsKey(lockId);
    }

    public void cacheValue(String key, String value) {
        // A null or empty key or value is ignored, so the cache never holds an empty value.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        resultCache.put(key, value);
    }

    public void removeCached(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        resultCache.remove(key);
    }

    public boolean isUnlocked(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return false;
        }
        return unlockedIds.contains(lockId);
    }

    public void markUnlocked(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileExplorerApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(lockId + "_card_result", true);
        editor.commit();
        // The list is not deduplicated: marking the same id twice adds it twice, and List.remove
        // in markLocked drops only one occurrence.
        unlockedIds.add(lockId);
    }

    public void markLocked(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileExplorerApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(lockId + "_card_result", false);
        editor.commit();
        unlockedIds.remove(lockId);
    }
}
