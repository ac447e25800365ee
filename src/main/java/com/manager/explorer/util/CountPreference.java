package com.manager.explorer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * A counter kept in the "count_prefs" preferences that starts again from 0 once its period is
 * over: how often something was done today (or in the last few hours).
 */
public class CountPreference {
    private static final long HOUR = 60L * 60 * 1000;
    private final String name;
    private final long period;

    /**
     * A counter for one day.
     */
    public CountPreference(String name) {
        this(name, 24);
    }

    /**
     * A counter that starts again every periodHours hours.
     */
    public CountPreference(String name, int periodHours) {
        this.name = name;
        this.period = periodHours * HOUR;
    }

    private SharedPreferences prefs() {
        return FileExplorerApplication.getInstance().getSharedPreferences("count_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The count of the current period; 0 once the period that held the last count is over.
     */
    public int getCount() {
        SharedPreferences prefs = prefs();
        long start = prefs.getLong(name + "_start", 0L);
        if (System.currentTimeMillis() - start >= period) {
            return 0;
        }
        return prefs.getInt(name + "_count", 0);
    }

    public void increase() {
        SharedPreferences prefs = prefs();
        long now = System.currentTimeMillis();
        int count = getCount();
        SharedPreferences.Editor editor = prefs.edit();
        if (count == 0) {
            editor.putLong(name + "_start", now);
        }
        editor.putInt(name + "_count", count + 1).apply();
    }
}
