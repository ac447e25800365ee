/*
 * Holds a CardManager instance of its own, apart from CardManager's, so these pages keep separate
 * cards and listeners.
 */
package com.manager.explorer.biz.cards.cardfactory;

/**
 * The card manager of the storage-analysis pages.
 */
public class StorageCardManager extends CardManager {
    private static StorageCardManager instance;

    /**
     * This hides CardManager.getInstance, so callers must name this class to reach the separate
     * instance.
     */
    public static synchronized StorageCardManager getInstance() {
        if (instance == null) {
            instance = new StorageCardManager();
        }
        return instance;
    }
}
