package controlfile;

import com.manager.explorer.pop.AppSettings2;

/**
 * When a scene prompt was last shown and how often, per record key, kept in the app's settings.
 */
public class SceneRecordStore {

    public static long getTime(String key) {
        return AppSettings2.getInstance().getLong(key + "_time", 0L);
    }

    public static void putTime(String key, long time) {
        AppSettings2.getInstance().putLong(key + "_time", time);
    }

    public static void clearTime(String key) {
        AppSettings2.getInstance().putLong(key + "_time", 0L);
    }

    public static int getCount(String key) {
        return AppSettings2.getInstance().getInt(key + "_count", 0);
    }

    public static void putCount(String key, int count) {
        AppSettings2.getInstance().putInt(key + "_count", count);
    }

    public static void clearCount(String key) {
        AppSettings2.getInstance().putInt(key + "_count", 0);
    }
}
