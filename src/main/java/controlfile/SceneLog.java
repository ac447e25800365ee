/*
 * Sends scene debug messages to the app logger under the tag "scene" and looks up strings in the
 * application's resources.
 */
package controlfile;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.Logger;

/**
 * Logging and string lookup for the scene classes.
 */
public class SceneLog {
    private static final String TAG = "scene";

    public static void log(String message) {
        Logger.debug(TAG, message);
    }

    public static String getString(int resId) {
        return FileExplorerApplication.getInstance().getString(resId);
    }
}
