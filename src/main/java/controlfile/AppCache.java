package controlfile;

import android.content.Context;

/**
 * The cache the app lists keep for one application run; one per application context.
 */
public class AppCache {
    private static AppCache instance;

    private final Context context;

    private AppCache(Context context) {
        this.context = context;
    }

    public static synchronized AppCache getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AppCache(context);
        }
        return instance;
    }
}
