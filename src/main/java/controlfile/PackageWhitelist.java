/*
 * Decides which package names the memory cleaner must leave alone. A single shared instance holds
 * a set made of a fixed list of system packages plus this app's own package name, and
 * isWhitelisted checks membership in it.
 */
package controlfile;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Apps the memory cleaner never offers to stop: this app, and the system's own parts.
 */
public class PackageWhitelist {
    private static final String[] SYSTEM_PACKAGES = {
            "android", "com.android.systemui", "com.android.phone", "com.android.settings",
            "com.android.launcher", "com.android.launcher3", "com.android.providers.media",
            "com.android.inputmethod.latin", "com.google.android.gms"
    };
    private static PackageWhitelist instance;

    private final Context context;
    /**
     * The set starts as the system list; the constructor then adds the app's own package.
     */
    private final Set<String> packages = new HashSet<String>(Arrays.asList(SYSTEM_PACKAGES));

    private PackageWhitelist(Context context) {
        this.context = context;
        packages.add(context.getPackageName());
    }

    public static synchronized PackageWhitelist getInstance() {
        Context app = FileExplorerApplication.getInstance();
        // Rebuilt whenever the application object changes, so the app's own package name is read
        // again.
        if (instance == null || instance.context != app) {
            instance = new PackageWhitelist(app);
        }
        return instance;
    }

    /**
     * Exact, case-sensitive match on the whole package name; a name not in the set, null included,
     * gives false.
     */
    public boolean isWhitelisted(String packageName) {
        return packages.contains(packageName);
    }
}
