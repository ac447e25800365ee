package controlfile;

import android.content.Intent;
import android.view.MenuItem;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.navigation.MultiWindowActivity;
import com.manager.explorer.view.ClipboardPanel;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.FileItem;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of the window's file bar and what they do. For a selection: copy, cut, select all
 * and new, with refresh and search behind "extra", which opens them in a popup menu; for a folder:
 * new, paste, refresh, search and windows.
 */
public class ExplorerPresenter {
    private final FileExplorerActivity activity;
    private final Map<String, MenuEntry> itemMap = new LinkedHashMap<String, MenuEntry>();
    private final List<MenuEntry> extraEntries = new ArrayList<MenuEntry>();
    private String path;
    private List<FileItem> selection;
    private TopRightPopupWindow extraPopup;

    public ExplorerPresenter(FileExplorerActivity activity) {
        this.activity = activity;
    }

    public void initialize() {
        itemMap.clear();
        itemMap.put("new", entry(R.drawable.toolbar_new, R.string.action_new, new Runnable() {
            public void run() {
                activity.createNewItem(path, true);
            }
        }));
        itemMap.put("paste", entry(R.drawable.toolbar_paste, R.string.action_paste, new Runnable() {
            public void run() {
                activity.pasteItems(activity.getClipboardItems());
            }
        }));
        itemMap.put("refresh", entry(R.drawable.toolbar_return, R.string.action_refresh, new Runnable() {
            public void run() {
                activity.refreshCurrentPage();
            }
        }));
        itemMap.put("search", entry(R.drawable.toolbar_search, R.string.action_search, new Runnable() {
            public void run() {
                activity.openSearch();
            }
        }));
        itemMap.put("windows", entry(R.drawable.toolbar_more_content_sp, R.string.new_navi_windows, new Runnable() {
            public void run() {
                activity.startActivity(new Intent(activity, MultiWindowActivity.class));
            }
        }));
        itemMap.put("copy", entry(R.drawable.toolbar_paste, R.string.action_copy, new Runnable() {
            public void run() {
                putOnClipboard(false);
            }
        }));
        itemMap.put("cut", entry(R.drawable.toolbar_cancel, R.string.action_cut, new Runnable() {
            public void run() {
                putOnClipboard(true);
            }
        }));
        itemMap.put("selectall", entry(R.drawable.toolbar_new, R.string.action_select_all, new Runnable() {
            public void run() {
                ExplorerPage page = activity.getCurrentPage();
                if (page != null) {
                    page.toggleSelection(-1);
                }
            }
        }));
        itemMap.put("extra", entry(R.drawable.toolbar_more_content_sp, R.string.action_more, new Runnable() {
            public void run() {
                showExtra();
            }
        }));
    }

    /**
     * Icons come from the current theme, so a theme change shows on the next load.
     */
    public void loadResources() {
        for (MenuEntry entry : itemMap.values()) {
            entry.setCachedIcon(null);
        }
    }

    public void setData(String path, List<FileItem> selection) {
        this.path = path;
        this.selection = selection;
    }

    /**
     * All names for the state, in bar order; the names past the fourth also become the entries
     * that "extra" opens.
     */
    public String[] getItemNames(FileListState state) {
        String[] names;
        if (state.mode == 0) {
            names = new String[]{"copy", "cut", "selectall", "new", "refresh", "search"};
        } else {
            names = new String[]{"new", "paste", "refresh", "search", "windows", "extra"};
        }
        extraEntries.clear();
        for (int i = 4; i < names.length; i++) {
            if (!"extra".equals(names[i])) {
                extraEntries.add(itemMap.get(names[i]));
            }
        }
        return names;
    }

    public Map<String, MenuEntry> getItemMap() {
        return itemMap;
    }

    private void putOnClipboard(boolean cut) {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        activity.copyToClipboard(new ArrayList<FileItem>(selection), cut);
    }

    private void showExtra() {
        if (extraEntries.isEmpty()) {
            return;
        }
        if (extraPopup == null) {
            extraPopup = new TopRightPopupWindow(activity, false) {
                @Override
                public void getView() {
                    extraPopup = null;
                }
            };
        }
        extraPopup.setItems(new ArrayList<MenuEntry>(extraEntries));
    }

    private MenuEntry entry(int icon, int title, final Runnable action) {
        MenuEntry entry = new MenuEntry(icon, activity.getString(title));
        entry.setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                action.run();
                return true;
            }
        });
        return entry;
    }
}
