/*
 * Lazily created holder that writes configuration responses to the cms_n_d_tmp SharedPreferences
 * file. It writes only if a .cms_n_d_tmp file existed under AppPaths.ROOT_DIR when the instance
 * was built. A new instance is built whenever the application context differs from the one the
 * current instance captured.
 */
package controlfile;

import android.content.SharedPreferences;

import com.manager.explorer.pop.AppPaths;
import com.manager.explorer.pop.FileExplorerApplication;

import java.io.File;

public class CmsPrefStore {
    private static CmsPrefStore instance;

    private android.content.Context app;
    private SharedPreferences prefs;
    /**
     * Set once in the constructor. Creating or deleting the marker file later has no effect until
     * a new instance is built.
     */
    private boolean enabled;

    private CmsPrefStore() {
        app = FileExplorerApplication.getContext();
        prefs = app.getSharedPreferences("cms_n_d_tmp", 0);
        try {
            File file = new File(AppPaths.ROOT_DIR + "/.cms_n_d_tmp");
            if (file.exists()) {
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
    }

    public static CmsPrefStore getInstance() {
        // The check is repeated inside the lock so that two threads passing the first check do not
        // both replace the instance.
        if (instance == null || instance.app != FileExplorerApplication.getContext()) {
            synchronized (CmsPrefStore.class) {
                if (instance == null || instance.app != FileExplorerApplication.getContext()) {
                    instance = new CmsPrefStore();
                }
            }
        }
        return instance;
    }

    public void putValue(String key, String value) {
        try {
            if (enabled) {
                // Double quotes are rewritten as single quotes before storing, so {"a":1} is saved
                // as {'a':1}. A null value throws here, and the exception is caught below.
                value = value.replace("\"", "'");
                prefs.edit().putString(key, value).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
