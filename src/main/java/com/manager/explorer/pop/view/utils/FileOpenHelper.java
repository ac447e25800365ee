package com.manager.explorer.pop.view.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.manager.explorer.pop.app.IntentFactory;
import com.manager.explorer.pop.view.FileExplorerActivity;

import java.io.File;
import java.util.List;

/**
 * What the app does with files once a task has put them somewhere: show them in the window, or
 * install a pasted package.
 */
public class FileOpenHelper {

    /**
     * Shows the pasted files: the window that lists their folder is listed again. then, when not
     * null, runs afterwards. Runs on the main thread.
     */
    public static void handlePastedFiles(final Activity activity, final List<String> targets, final Runnable then) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileExplorerActivity explorer = activity instanceof FileExplorerActivity
                        ? (FileExplorerActivity) activity : FileExplorerActivity.getInstance();
                if (explorer != null && !targets.isEmpty()) {
                    String folder = new File(targets.get(0)).getParent();
                    String current = explorer.getCurrentPath();
                    if (current != null && folder != null && trim(current).equals(trim(folder))) {
                        explorer.refreshCurrentPage();
                    }
                }
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    /**
     * Opens the file in the app the system picks for its type, as a tap in the window does.
     */
    public static void openDirectly(Activity activity, String path) {
        FileExplorerActivity explorer = activity instanceof FileExplorerActivity
                ? (FileExplorerActivity) activity : FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.openFile(null, path);
            return;
        }
        Intent intent = IntentFactory.createIntent(activity, path);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Lets the user pick the app that opens the file with the intent.
     */
    public static void openWith(Activity activity, Intent intent, String path) {
        activity.startActivity(Intent.createChooser(intent, new File(path).getName()));
    }

    /**
     * Hands the package file to the system installer.
     */
    public static void installApk(final Activity activity, final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentFactory.getInstallIntent(activity, path);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Asks the system to remove each of the installed packages; titles name them, in the same
     * order, for the log.
     */
    public static void uninstallPackages(Activity activity, List<String> packages, List<String> titles) {
        for (int i = 0; i < packages.size(); i++) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packages.get(i)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                android.util.Log.w("FileOpenHelper", "cannot uninstall " + titles.get(i), e);
            }
        }
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
