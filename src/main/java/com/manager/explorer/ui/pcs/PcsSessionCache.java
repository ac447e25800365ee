/*
 * Holds one process-wide quota snapshot, built under a lock by createSession and read by
 * hasValidSession. A snapshot is rebuilt only while its total is not positive. Failed, offline or
 * logged-out attempts therefore leave zeros and the next call retries, while a good snapshot is
 * kept whatever path is asked for.
 */
package com.manager.explorer.ui.pcs;

import com.manager.explorer.util.NetworkUtil;

import controlfile.StorageInfo;

public class PcsSessionCache {

    public static class CachedSession {
        String path;
        public long freeSpace;
        public long totalSpace;
    }

    static CachedSession session;
    static Object lock = new Object();

    public static CachedSession createSession(String path) {
        synchronized (lock) {
            try {
                if (session == null || session.totalSpace <= 0l) {
                    session = new CachedSession();
                    session.path = path;
                    if (PcsAccountManager.getInstance().isLoggedIn() && NetworkUtil.isNetworkAvailable()) {
                        try {
                            // quota[0] is taken as the total and quota[1] as the free space.
                            long[] quota = StorageInfo.getQuota(session.path);
                            session.freeSpace = quota[1];
                            session.totalSpace = quota[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                            session.freeSpace = 0L;
                            session.totalSpace = 0L;
                        }
                    } else {
                        session.freeSpace = 0;
                        session.totalSpace = 0;
                    }
                }

            } catch (Exception e) {

            }
            return session;
        }

    }

    public static boolean hasValidSession() {
        // Read without the lock; true only after a quota with a positive total.
        return session != null && session.totalSpace > 0l;
    }
}
