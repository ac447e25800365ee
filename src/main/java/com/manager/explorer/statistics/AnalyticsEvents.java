package com.manager.explorer.statistics;

import android.content.Context;

import com.manager.explorer.util.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The named usage events of the home page, downloads, searches and cloud sign-ins, each recorded
 * through the StatisticsManager with its details.
 */
public class AnalyticsEvents {

    private static void record(String key, String... pairs) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                data.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            return;
        }
        StatisticsManager.getInstance().logEvent(key, data);
    }

    /**
     * A finished download: where from ("pcs", "local"), the file's mime type and the result code.
     */
    public static void logDownload(String source, String mimeType, int resultCode) {
        record("download", "source", source, "mime", mimeType, "result", String.valueOf(resultCode));
    }

    /**
     * A sign-in to a net disk and how it went ("suc", "fail").
     */
    public static void logLogin(String type, String result) {
        record("netdisk_login", "type", type, "result", result);
    }

    /**
     * A cloud authorization result.
     */
    public static void log(String cloud, String result) {
        record("cloud_auth", "cloud", cloud, "result", result);
    }

    public static void reportAnalysisClick(Context context) {
        record("analysis_click", "from", "home");
    }

    /**
     * A storage opened from the home page; only the kind of path is recorded.
     */
    public static void logOpenPath(Context context, String path) {
        String kind = PathUtils.isUsbPath(path) ? "usb" : (PathUtils.isLocalPath(path) ? "local" : "other");
        record("home_open_storage", "kind", kind);
    }

    public static void reportFeedStayTime(Context context, long seconds) {
        record("home_feed_stay", "seconds", String.valueOf(seconds));
    }

    public static void reportFeedScroll(Context context) {
        record("home_feed_scroll");
    }

    public static void reportHomeShow(Context context) {
        record("home_show");
    }

    public static void reportPage(String page) {
        record("page_show", "page", page);
    }

    public static void recordClick(Context context) {
        record("home_log_click");
    }

    /**
     * The name a job's events are filed under for where its window was opened from
     * (FileExplorerActivity.getSourceType): 1 another app, else the app's own window.
     */
    public static String toSourceName(int sourceType) {
        return sourceType == 1 ? "other_app" : "window";
    }

    /**
     * An extraction started from a page of the library.
     */
    public static void trackExtract(Context context) {
        record("extract", "from", "lib");
    }

    public static void logSearchClick(Context context) {
        record("search_click", "from", "tab");
    }

    /**
     * The key an operation's event is filed under: the kind of place for a path ("local", "usb",
     * the scheme of any other), else the name of the screen it came from.
     */
    public static String forSource(String source) {
        if (source == null) {
            return "unknown";
        }
        if (PathUtils.isUsbPath(source)) {
            return "usb";
        }
        if (PathUtils.isLocalPath(source)) {
            return "local";
        }
        return PathUtils.isCompleteUrl(source) ? PathUtils.getScheme(source) : source;
    }
}
