package com.manager.explorer.util;

/**
 * Time helpers.
 */
public class TimeUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Whole days from one time to another, in ms since the epoch; negative when to comes first.
     */
    public static long daysBetween(long from, long to) {
        return (to - from) / DAY_MS;
    }
}
