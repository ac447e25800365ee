package controlfile;

import android.content.Intent;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.InputDialog2;
import com.manager.explorer.util.PathUtils;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Starts searches from the search categories of the main window: a search by name in the
 * picked category, or the advanced search by size and date (SearchDialog). The results open
 * in a window of their own at "search://" followed by the search pattern.
 */
public class SearchLauncher {
    public static final String SEARCH_SCHEME = "search://";

    /**
     * Asks for a part of the name, then searches the current folder and all below it for files
     * of the category ("all" or null for every kind) whose names hold it.
     */
    public static void askName(final FileExplorerActivity activity, final String category) {
        final String folder = getSearchFolder(activity);
        InputDialog2 dialog = new InputDialog2(activity, activity.getString(R.string.action_search), null);
        dialog.setValidator(new InputDialog2.InputValidator() {
            @Override
            public boolean validate(String input) {
                StringBuilder pattern = new StringBuilder();
                pattern.append("searchPath=").append(folder).append("&&keyword=").append(input);
                if (category != null) {
                    pattern.append("&&category=").append(category);
                }
                pattern.append("&&recursion=true");
                activity.openNewWindow(SEARCH_SCHEME + pattern);
                return true;
            }
        });
        dialog.show();
    }

    /**
     * The advanced search over the current folder; its pattern opens as the results.
     */
    public static void showAdvanced(final FileExplorerActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("CURRENT_WORKING_PATH", getSearchFolder(activity));
        intent.putExtra("SEARCH_TABID", activity.getTabManager().getCurrentIndex());
        new SearchDialog(activity, intent).setListener(new SearchDialog.SearchListener() {
            @Override
            public void onResult(Intent result) {
                activity.openNewWindow(SEARCH_SCHEME + result.getStringExtra("SEARCH_PATTERN"));
            }
        }).show();
    }

    /**
     * The folder shown in the current window, or the primary storage when it shows none.
     */
    private static String getSearchFolder(FileExplorerActivity activity) {
        String path = activity.getCurrentFolder() == null ? null : activity.getCurrentFolder().getPath();
        return path != null && PathUtils.isLocalPath(path) ? PathUtils.normalizePath(path) : PathUtils.getStorageRoots().get(0);
    }
}
