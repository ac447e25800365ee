package com.manager.explorer.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.HistoryManager;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AutoBackupBanner;
import controlfile.IconLoader;
import controlfile.LoadResult;
import controlfile.PageHost;
import controlfile.RateHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The page of a window. By default it lists one folder in the host's order, opens a folder when
 * it is tapped, and goes up to the parent; listing runs off the UI thread. Pages with a screen of
 * their own (the home page, the analysis) give their layout through getLayoutResId, build it in
 * initViews, and stand for one fixed location (getSource / getPagePath). The window tells a page
 * when it is shown, hidden, paused or closed through the on* methods.
 */
public class ExplorerPage extends FeaturedGridViewWrapper<FileItem> implements FileListRefresher {
    /**
     * Page type that lists one entry a row.
     */
    public static final int PAGE_TYPE_LIST = 7;

    /**
     * How the page is opened: its first path, and the list mode handed to the hidden-item filter.
     */
    public static class ExplorerOptions {
        public String path;
        public int mode;
        public boolean askMore;
    }

    /**
     * Told when a page has opened its location, and when its content scrolls.
     */
    public interface PageListener {
        void onPageLoaded(ExplorerPage page, boolean success);

        void onPageScrolled(ExplorerPage page);
    }

    /**
     * Told when the page goes to another place inside what it shows (such as a folder of an
     * archive); changed is false when it stays where it was.
     */
    public interface PathListener {
        void onPathChanged(String path, boolean changed);
    }

    protected PageHost host;
    protected final ExplorerOptions options;
    protected FileItem current;
    /**
     * The path the page shows; the current item's path for a folder page.
     */
    protected String currentPath;
    protected List<FileItem> items = new ArrayList<FileItem>();
    /**
     * The fixed location of a page that shows no folder; see getSource.
     */
    protected FileItem sourceFile;
    protected PageListener pageListener;
    protected PathListener pathListener;
    /**
     * The view at the top of the page's layout (id header_layout), for pages that have one.
     */
    protected View headerView;
    private int pageType;
    private int loadSerial;
    private int tabPosition = -1;
    private boolean paused;
    private boolean pendingRefresh;
    private boolean closed;
    /**
     * The string the empty list shows; see setEmptyMessage.
     */
    private int emptyMessage = R.string.folder_empty;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExplorerPage(Context context, PageHost host, ExplorerOptions options) {
        this(context, host, options, true);
    }

    /**
     * openOnTap false leaves what a tap on an entry does to the subclass; a folder page opens the
     * tapped folder, or the file in its app.
     */
    public ExplorerPage(Context context, PageHost host, ExplorerOptions options, boolean openOnTap) {
        super(context);
        this.host = host;
        this.options = options;
        // A page that built its own screen in initViews has no grid to set up.
        if (recyclerView != null) {
            setPageType(PAGE_TYPE_LIST);
            setItemFactory(new FileItemFactory());
            if (openOnTap) {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View view, int position) {
                        FileItem item = getItem(position);
                        if (item != null && item.getFileType().isDirectory()) {
                            openPath(item.getPath(), null);
                        } else if (item != null && activity instanceof FileExplorerActivity) {
                            ((FileExplorerActivity) activity).openFile(null, item.getPath());
                        }
                    }
                });
            }
            // A long press starts selecting, with the pressed entry selected.
            setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View view, int position, boolean fromTouch, boolean showContextMenu) {
                    if (!isSelectionMode()) {
                        setSelectionMode(true);
                    }
                    if (!isSelected(position)) {
                        toggleSelection(position);
                        refresh();
                    }
                    return true;
                }
            });
        }
        setupAppBar();
        onInit();
    }

    /**
     * Finds the page's header view, for layouts that have one.
     */
    protected void setupAppBar() {
        headerView = findView(R.id.header_layout);
    }

    /**
     * Runs at the end of construction, once the page's views exist.
     */
    protected void onInit() {
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Orders the entries from the next listing on.
     */
    public void setHost(PageHost host) {
        this.host = host;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setPathListener(PathListener listener) {
        this.pathListener = listener;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
        setColumnCount(pageType);
    }

    public int getPageType() {
        return pageType;
    }

    public void setCurrentItem(FileItem item) {
        this.current = item;
        this.currentPath = item == null ? null : item.getPath();
    }

    /**
     * The item the page shows once a path is opened; subclasses may turn it into another one and
     * make that current. Null keeps the current item.
     */
    public FileItem resolveItem() {
        return current;
    }

    public String getCurrentPath() {
        return current == null ? null : current.getPath();
    }

    public FileItem getCurrentItem() {
        return current;
    }

    /**
     * The one location a page without a folder stands for, built from getPagePath; null for a
     * folder page.
     */
    public FileItem getSource() {
        if (sourceFile == null && getPagePath() != null) {
            sourceFile = new FilePath(getPagePath());
        }
        return sourceFile;
    }

    /**
     * The fixed location of a page with its own screen, such as "analysis://"; null for a folder
     * page.
     */
    public String getPagePath() {
        return null;
    }

    /**
     * The key the window knows the page by: its fixed location, else its current path.
     */
    public String getTag() {
        FileItem source = getSource();
        return source != null ? source.getPath() : getCurrentPath();
    }

    /**
     * Opens a location: the page's own fixed location, or a folder that is then listed.
     */
    public void openPath(String path, TypedMap args) {
        FileItem source = getSource();
        if (source != null && path != null && path.equals(source.getPath())) {
            setCurrentItem(source);
            onItemSelected(current, args);
            return;
        }
        FileItem item = FileSystem.getFileItem(path);
        if (item == null || !item.getFileType().isDirectory()) {
            showEmptyTextResId(R.string.path_not_exist);
            return;
        }
        boolean first = current == null;
        setCurrentItem(item);
        if (first) {
            reportOpenEvent();
        }
        FileItem resolved = resolveItem();
        if (resolved != null) {
            setCurrentItem(resolved);
        }
        onItemSelected(current, args);
    }

    public void openPath(String path) {
        openPath(path, null);
    }

    /**
     * The page was opened on its first location; recorded as a page shown.
     */
    protected void reportOpenEvent() {
        AnalyticsEvents.reportPage(getClass().getSimpleName());
    }

    /**
     * A location was opened: lists the folder. The newest request wins when several overlap.
     */
    protected void onItemSelected(final FileItem folder, TypedMap state) {
        load(folder, true);
    }

    private void load(final FileItem folder, final boolean reload) {
        final int serial = ++loadSerial;
        showProgressOnly();
        final PathFilter filter = new PathFilter(folder.getPath(), options.mode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> list;
                try {
                    list = FileSystem.getInstance(context).listFiles(folder, reload, filter);
                    Collections.sort(list, host);
                } catch (FileSystemException e) {
                    list = null;
                }
                final List<FileItem> result = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != loadSerial) {
                            return;
                        }
                        showContent();
                        if (result == null) {
                            items = new ArrayList<FileItem>();
                            setItems(items);
                            showEmptyTextResId(R.string.path_not_exist);
                        } else {
                            appendItems(result);
                            onEmptyStateChanged(items.isEmpty() ? 1 : 0);
                        }
                        onLoadResult(new LoadResult(result == null), result);
                        // A local folder's page offers auto backup in its banner (once).
                        if (result != null && PathUtils.isLocalPath(folder.getPath()) && findView(R.id.banner_container) != null) {
                            AutoBackupBanner.showBanner(ExplorerPage.this);
                        }
                        if (callback != null) {
                            callback.onResult(folder);
                        }
                        if (pageListener != null) {
                            pageListener.onPageLoaded(ExplorerPage.this, result != null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The window's title for a page that stands for its own screen; 0 names it by its path.
     */
    public int getTitleResId() {
        return 0;
    }

    /**
     * A listing finished (result.error when the folder could not be read); pages that show more
     * than the list hear it here.
     */
    protected void onLoadResult(LoadResult result, List<FileItem> items) {
    }

    /**
     * Lists the current folder again; reload false may use what the file system has cached.
     * While the page is paused or not shown, the refresh waits until it is shown again.
     */
    public void refresh(boolean reload) {
        if (paused) {
            pendingRefresh = true;
            return;
        }
        if (current != null) {
            if (getSource() != null) {
                onItemSelected(current, null);
            } else {
                load(current, reload);
            }
        }
    }

    public void refreshList() {
        reloadList(false);
    }

    /**
     * Lists what the page shows again; back is true when the page came back to it.
     */
    public void reloadList(boolean back) {
        onRefreshChanged(true);
    }

    /**
     * A refresh was asked for (true): the page lists its folder again.
     */
    public void onRefreshChanged(boolean refresh) {
        if (refresh) {
            refresh(true);
        }
    }

    /**
     * The listing came: the page shows these entries.
     */
    public void appendItems(List<FileItem> list) {
        items = list;
        setItems(items);
    }

    protected void sortItems(List<FileItem> list, Comparator<FileItem> order) {
        Collections.sort(list, order);
    }

    /**
     * Whether the page is still busy listing.
     */
    public boolean isProgressVisible() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * The list became empty (a state other than 0, which says why) or got entries (0).
     */
    public void onEmptyStateChanged(int state) {
        if (state != 0) {
            updateEmptyView();
        }
    }

    /**
     * The string an empty list shows from now on.
     */
    public void setEmptyMessage(int resId) {
        emptyMessage = resId;
    }

    /**
     * Shows the empty list's message.
     */
    protected void updateEmptyView() {
        showEmptyTextResId(emptyMessage);
    }

    /**
     * The folder above the one shown, without opening it; null where navigateUp goes nowhere.
     */
    public FileItem peekParent() {
        if (current == null || getSource() != null || PathUtils.isRootLevel(current.getPath())
                || PathUtils.isSearchPath(current.getPath())) {
            return null;
        }
        String parent = PathUtils.getParentPath(current.getPath());
        return parent == null ? null : FileSystem.getFileItem(parent);
    }

    /**
     * Opens the parent folder and returns it; null at the top of a storage volume, for search
     * results, and for a page that shows no folder.
     */
    public FileItem navigateUp() {
        if (current == null || getSource() != null || PathUtils.isRootLevel(current.getPath())
                || PathUtils.isSearchPath(current.getPath())) {
            return null;
        }
        String parent = PathUtils.getParentPath(current.getPath());
        FileItem item = parent == null ? null : FileSystem.getFileItem(parent);
        if (item == null) {
            return null;
        }
        openPath(parent, null);
        return item;
    }

    /**
     * The entries the page shows.
     */
    public List<FileItem> getFiles() {
        return new ArrayList<FileItem>(items);
    }

    /**
     * The address bar's "new": a new folder or file, as the user picks, in the folder shown.
     */
    @Override
    public void createNew() {
        if (activity instanceof FileExplorerActivity && getCurrentPath() != null) {
            final String path = getCurrentPath();
            String[] kinds = {activity.getString(R.string.new_item_folder), activity.getString(R.string.new_item_file)};
            new BaseDialog.Builder(activity).setTitle(R.string.action_new).setItems(kinds, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((FileExplorerActivity) activity).createNewItem(path, which == 0);
                        }
                    }).show();
        }
    }

    /**
     * The page's own address bar, for pages whose layout has one; null otherwise.
     */
    public View getAddressBarView() {
        return findView(R.id.address_bar_layout);
    }

    /**
     * The window hid the page's address bar: the list takes its place at the top.
     */
    public void onAddressBarHidden() {
        if (recyclerView != null) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }

    public void setTouchListener(View.OnTouchListener l) {
        setOnTouchListener(l);
    }

    /**
     * Subclasses call this when their content scrolls.
     */
    protected void onContentScrolled() {
        if (pageListener != null) {
            pageListener.onPageScrolled(this);
        }
    }

    /**
     * Redraws the rows with the data they have.
     */
    public void refreshAdapter() {
        refresh();
    }

    /**
     * The page's content became visible (true) or was hidden.
     */
    public void refreshFeed(boolean isShown) {
        if (isShown) {
            refresh(false);
        }
    }

    /**
     * The window was moved to this position of the strip.
     */
    public void onTabChanged(int pos) {
        tabPosition = pos;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * The window asks the page to show its entries in another way (a page type).
     */
    public void onPageSwitch(int nextPageType) {
        if (recyclerView != null) {
            setPageType(nextPageType);
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh(true);
        }
    }

    /**
     * Shows or hides the page's view when its window is switched away from or back to.
     */
    public void onHiddenChanged(boolean hidden) {
        rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * The user can see the page (true) or not; a refresh asked for while hidden runs now.
     */
    public void onUserVisibleChanged(boolean isVisible) {
        if (isVisible) {
            onResume();
        } else {
            onPause();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (recyclerView != null) {
            setColumnCount(pageType);
        }
    }

    /**
     * Takes the page's view out of the window.
     */
    public void onDestroyView() {
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * The page is taken off its window.
     */
    public void onDetach() {
        onDestroyView();
    }

    /**
     * The window was closed: listings still running are dropped.
     */
    public void onDestroy() {
        if (PathUtils.isNetworkPath(getCurrentPath())) {
            RateHelper.onExitNetwork(activity);
        }
        if (this instanceof ArchiveFileGridViewWrapper) {
            RateHelper.onExitCompress(activity);
        }
        loadSerial++;
        pageListener = null;
        closed = true;
    }

    /**
     * True once the window of the page was closed.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * The places the history popup shows above the history: the storage volumes, with their
     * usage.
     */
    public HistoryManager.HistoryEntry[] getPinnedItems() {
        List<String> roots = PathUtils.getStorageRoots();
        HistoryManager.HistoryEntry[] entries = new HistoryManager.HistoryEntry[roots.size()];
        for (int i = 0; i < entries.length; i++) {
            String root = roots.get(i);
            entries[i] = new HistoryManager.HistoryEntry(root + "/", PathUtils.getStorageName(root),
                    R.drawable.format_folder, true);
        }
        return entries;
    }

    /**
     * Rows of icon, name, and size with date (date only for folders).
     */
    private class FileItemFactory implements ItemFactory {
        @Override
        public View createView() {
            return inflater.inflate(R.layout.file_list_item, recyclerView, false);
        }

        @Override
        public GridViewHolder createViewHolder(View view) {
            FileViewHolder holder = new FileViewHolder(view);
            holder.dragGrid = view;
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.infoView = (TextView) view.findViewById(R.id.info);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            return holder;
        }

        @Override
        public void bindView(GridViewHolder holder, int position) {
            FileItem item = getItem(position);
            FileViewHolder h = (FileViewHolder) holder;
            h.nameView.setText(item.getName());
            bindIcon(h.iconView, item);
            DateFormat format = AppSettings.getInstance().getDateFormat();
            String date = format.format(new Date(item.getLastModified()));
            h.infoView.setText(item.getFileType().isDirectory() ? date
                    : FileSizeFormatter.formatSize(item.getSize()) + "  " + date);
            // The icon modes (page types 0-2) show the name only.
            h.infoView.setVisibility(getGridType() <= 2 ? View.GONE : View.VISIBLE);
            h.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            h.checkBox.setChecked(isSelected(position));
        }
    }

    /**
     * Shows the icon of the entry's kind; pages that show previews of files override it.
     */
    protected void bindIcon(ImageView iconView, FileItem item) {
        iconView.setImageDrawable(IconLoader.getIcon(item.getFileType().getKey()));
    }

    static class FileViewHolder extends GridViewHolder {
        TextView infoView;

        FileViewHolder(View itemView) {
            super(itemView);
        }
    }
}
