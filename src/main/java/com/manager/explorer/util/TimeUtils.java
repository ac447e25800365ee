package com.manager.explorer.util;

import com.manager.explorer.pop.AppSettings;

import java.util.Date;

/**
 * Times shown to the user.
 */
public class TimeUtils {

    /**
     * The time (ms since 1970) in the date format chosen in the settings.
     */
    public static String formatTime(long time) {
        return AppSettings.getInstance().getDateFormat().format(new Date(time));
    }
}
