package com.manager.explorer.pop.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.HideListActivity;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.ui.navigation.DrawerController;
import com.manager.explorer.ui.navigation.MultiWindowActivity;
import com.manager.explorer.ui.navigation.MultiWindowPanel;
import com.manager.explorer.ui.view.GuidelinePopup;
import com.manager.explorer.ui.dialog.InputDialog2;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.pop.app.DefaultWindowSetting;
import com.manager.explorer.pop.app.IntentFactory;
import com.manager.explorer.util.HistoryManager;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.ui.topclassify.ClassifyProvider;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.app.analysis.daily.NewFileDailyActivity;
import com.manager.explorer.pop.app.cleaner.CleanScanPage;
import com.manager.explorer.view.FileTransferPage;
import com.manager.explorer.view.AnalysisPage;
import com.manager.explorer.view.AppCategoryView;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.manager.explorer.view.ClipboardItem;
import com.manager.explorer.view.ClipboardPanel;
import com.manager.explorer.view.DefaultPathView;
import com.manager.explorer.view.EncryptGridWrapper;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.view.FinderPage;
import com.manager.explorer.view.LogPage;
import com.manager.explorer.view.ScanHost;
import com.manager.explorer.view.FeaturedGridViewWrapper;
import com.manager.explorer.ui.guesture.GestureStore;
import com.manager.explorer.pop.app.GestureTouchListener;
import com.manager.explorer.ui.dialog.UpgradeDialog;
import com.manager.explorer.ui.dialog.WhatsNewDialog;
import com.manager.fs.FileItem;
import com.manager.fs.impl.media.MediaSource;
import com.manager.fs.impl.usb.UsbFsUtils;
import com.manager.fs.FilePath;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AnalysisLoader;
import controlfile.BaseExplorerController;
import controlfile.SdcardNotificationManager;
import controlfile.DeviceBlockManager;
import controlfile.ExplorerPopupView;
import controlfile.ExplorerTab;
import controlfile.FileComparator;
import controlfile.HomeBlockPage;
import controlfile.HistoryPopup;
import controlfile.HomeGuidePopup;
import controlfile.PremiumManager;
import controlfile.TabManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The main window. It holds up to 12 windows shown as tabs; the first is the home page
 * ("#home_page#") and cannot be closed. Each window shows one page, made for its path: the home
 * page, the analysis ("analysis://"), or a folder listing. Opening a folder from a folder window
 * goes there in place; from another window it opens a new one. Back goes up a folder, then closes
 * the window, and leaves from the home window. An archive opens as a folder in a window of its
 * own ("archive://" followed by the archive's path, and "*" with the folder inside it), from a tap
 * on it or from another app (CompressionActivity hands it over as "archive_file_name"). The left
 * drawer holds the places and tools, the
 * right one the windows and the clipboard. Copy and cut put files on the clipboard and switch to
 * paste mode, where a bar offers paste, new folder and cancel.
 */
public class FileExplorerActivity extends BaseActivity {
    public static final String HOME_PAGE = ExplorerTab.HOME_PAGE;
    public static final int MAX_WINDOWS = 12;
    /**
     * The start of an archive's path: "archive:///sdcard/a.zip" shows the archive as a folder.
     */
    public static final String ARCHIVE_SCHEME = "archive://";
    /** The vault: the page of the encrypted files. */
    public static final String ENCRYPT_PAGE = "encrypt://";
    private static final int REQUEST_THEME = 4128;
    private static final int REQUEST_HIDE_LIST = 4136;
    private static final String KEY_GUIDELINE_SHOWN = "key_guideline_shown";

    private static FileExplorerActivity instance;
    /**
     * Set by background jobs that changed files; the current page lists again on resume.
     */
    private static boolean needRefresh;

    /**
     * Holds the pages of all windows; the current one is the only one shown.
     */
    public ViewGroup parentContainer;
    /**
     * The round button with the window count; it opens the window switcher. Hidden while a
     * drawer is pulled out.
     */
    public View floatingView;
    /**
     * The files last put on the clipboard from this window.
     */
    public final List<FileItem> selectedFiles = new ArrayList<FileItem>();

    private TextView pathBar;
    private TabManager tabManager;
    private BaseExplorerController controller;
    private DrawerController drawerController;
    private boolean pasteMode;
    private boolean homePageShown;
    private final List<DeviceBlockManager.PathListListener> pathListeners = new ArrayList<DeviceBlockManager.PathListListener>();
    private BroadcastReceiver mountReceiver;
    private ExplorerPopupView fileBar;
    private final HomeGuidePopup homeGuide = new HomeGuidePopup();
    /**
     * Where the window was opened from: 1 for an archive handed over by another app, else 0.
     */
    private int sourceType;
    private static boolean externalLaunch;
    private ClassifyProvider classifyManager;

    /**
     * While files are selected, the bottom bar offers what can be done with them.
     */
    public final FeaturedGridViewWrapper.OnDataChangedListener<FileItem> selectionObserver = new FeaturedGridViewWrapper.OnDataChangedListener<FileItem>() {
        @Override
        public void onChanged(List<FileItem> selectedItems) {
            showFileBar(selectedItems);
        }
    };

    /**
     * Takes the window switcher's messages: what 1 switches to the window in arg1, what 2 closes
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                switchToWindow(msg.arg1);
                closeDrawer();
            } else if (msg.what == 2) {
                closeWindow(msg.arg1);
                refreshWindowList();
            }
        }
    };

    private final ExplorerPage.PageListener pageListener = new ExplorerPage.PageListener() {
        @Override
        public void onPageLoaded(ExplorerPage page, boolean success) {
            int index = indexOfPage(page);
            if (index < 0) {
                return;
            }
            if (success && isFolderPage(page) && !isArchivePage(page) && page.getCurrentPath() != null) {
                HistoryManager.getInstance().addHistory(page.getCurrentPath() + "/");
            }
            if (index == tabManager.getCurrentIndex()) {
                refreshTitleBar();
            } else {
                controller.onItemsLoaded(page.getFiles(), index);
            }
        }

        @Override
        public void onPageScrolled(ExplorerPage page) {
            controller.onSearchToggled(false);
        }
    };

    /**
     * A page that moved inside what it shows (a folder of an archive) shows its path in the bar.
     */
    private final ExplorerPage.PathListener pagePathListener = new ExplorerPage.PathListener() {
        @Override
        public void onPathChanged(String path, boolean changed) {
            ExplorerTab tab = getCurrentTab();
            if (tab != null && tab.getPage().getCurrentPath() != null && tab.getPage().getCurrentPath().equals(path)) {
                refreshTitleBar();
            }
        }
    };

    /**
     * Told when a location is picked from a list such as the history: a folder path ends with
     * "/", a file path does not.
     */
    public interface PathClickListener {
        void onPathClick(String path, boolean newWindow);
    }

    /**
     * Opens a picked location: a folder here (or in a new window when asked), a file in its app.
     */
    private final PathClickListener pathClickListener = new PathClickListener() {
        @Override
        public void onPathClick(String path, boolean newWindow) {
            HistoryPopup.dismiss();
            if (path == null) {
                return;
            }
            if (!path.endsWith("/")) {
                openFile(null, path);
            } else if (newWindow) {
                openNewWindow(PathUtils.normalizePath(path));
            } else {
                openPath(PathUtils.normalizePath(path));
            }
        }
    };

    private ApkInstallHelper apkInstallHelper;

    public static FileExplorerActivity getInstance() {
        return instance;
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        instance = this;
        setContentView(R.layout.file_explorer_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        parentContainer = (ViewGroup) findViewById(R.id.page_container);
        GestureStore.attach(this, parentContainer);
        pathBar = (TextView) findViewById(R.id.path_bar);
        pathBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
        floatingView = findViewById(R.id.window_count_button);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FileExplorerActivity.this, MultiWindowActivity.class));
            }
        });
        View naviContent = LayoutInflater.from(this).inflate(R.layout.navi_panel, null);
        drawerController = new DrawerController(this, findViewById(R.id.drawer_layout), handler, naviContent);
        // The clipboard hint at the right edge shows while the clipboard holds files and opens
        // the clipboard drawer.
        View clipboardHint = findViewById(R.id.clipboard_hint);
        clipboardHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerController.openEndDrawer();
            }
        });
        drawerController.onClose(clipboardHint);

        tabManager = new TabManager();
        controller = new BaseExplorerController(this);
        openNewWindow(HOME_PAGE, null);
        for (String path : DefaultWindowSetting.getWindowList(this)) {
            if (tabManager.getTabCount() < MAX_WINDOWS) {
                openWindow(path, null, true);
            }
        }
        switchToWindow(0);
        controller.onShow();
        registerMountReceiver();
        showFirstRunGuide();
        // What is new after an update, and the check for a newer version.
        WhatsNewDialog.showAfterUpdate(this);
        UpgradeDialog.checkForUpdate(this);
        // The store is asked whether the stored premium still holds; the crown follows its answer.
        PremiumManager.getInstance().checkLicense(new Runnable() {
            @Override
            public void run() {
                controller.onShow();
            }
        });
        openIntentArchive(getIntent());
        openIntentPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (controller != null) {
            openIntentArchive(intent);
            openIntentPage(intent);
        }
    }

    /**
     * An archive handed over by another app (CompressionActivity) opens in a window.
     */
    private void openIntentArchive(Intent intent) {
        String archive = intent == null ? null : intent.getStringExtra("archive_file_name");
        if (archive != null) {
            sourceType = 1;
            openPath(ARCHIVE_SCHEME + archive);
        }
    }

    /**
     * The page that a notification or another screen asks for: the new-files log (its extras are
     * the page's arguments), the analysis of the primary storage, the daily report, the cast
     * devices, an attached USB drive's volume, or the location in the intent's data (a storage
     * volume's folder, the cleaner).
     */
    private void openIntentPage(Intent intent) {
        String action = intent == null ? null
                : intent.getStringExtra("action") != null ? intent.getStringExtra("action") : intent.getAction();
        Uri data = intent == null ? null : intent.getData();
        if ("show_file_log".equals(action)) {
            TypedMap args = new TypedMap();
            for (String key : intent.getExtras().keySet()) {
                args.put(key, intent.getExtras().get(key));
            }
            openPath("log://", args);
        } else if (SdcardNotificationManager.ACTION_ANALYSIS.equals(action)
                || "com.manager.explorer.pop.app.analysis.AnalysisSceneDialog".equals(action)) {
            AnalysisCtrl.getInstance().analyze(ClipboardHolder.getCurrentPath(), (AnalysisListener) null);
        } else if ("show_disk_daily_report".equals(action)) {
            startActivity(new Intent(this, NewFileDailyActivity.class));
        } else if ("com.manager.explorer.pop.action.OPEN_DLNA_DEVICE_PAGE".equals(action)) {
            openPath("dlna_device://");
        } else if ("com.creativemobile.nnt.action.USB_DEVICE_ATTACHED".equals(action)) {
            UsbFsUtils.UsbVolume usb = UsbFsUtils.getFileSystem(null);
            if (usb != null) {
                openPath(usb.getDirectory().getAbsolutePath());
            }
        } else if (data != null) {
            openPath("file".equals(data.getScheme()) ? data.getPath() : data.toString());
        }
    }

    /**
     * The library pages' header tiles, made once per window.
     */
    public ClassifyProvider getClassifyManager() {
        if (classifyManager == null) {
            classifyManager = new ClassifyProvider(this);
        }
        return classifyManager;
    }

    /**
     * The window was reached from outside the app (e.g. the uninstall prompt).
     */
    public static void setExternalLaunch(boolean external) {
        externalLaunch = external;
    }

    /**
     * Where the window was opened from: 1 for an archive handed over by another app, else 0.
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * The first start shows the overlay that points out the drawers, windows and long press; the
     * next one the home page's swipe guide.
     */
    private void showFirstRunGuide() {
        final AppSettings2 settings = AppSettings2.getInstance();
        if (settings.getBoolean(KEY_GUIDELINE_SHOWN, false)) {
            homeGuide.show(this);
            return;
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                new GuidelinePopup(FileExplorerActivity.this, portrait, true, true).show();
                settings.putBoolean(KEY_GUIDELINE_SHOWN, true);
            }
        });
    }

    /**
     * Makes the page for a path: the home page, the analysis, a library, the new-files log, the
     * app manager, the cleaner, an archive, the vault, or a folder listing; the windows
     * set in the settings to open at start list their folder in rows (DefaultPathView), the
     * others in the view mode the user picks.
     */
    private ExplorerPage createPage(String path, boolean defaultWindow) {
        ExplorerPage.ExplorerOptions options = new ExplorerPage.ExplorerOptions();
        options.path = path;
        FileComparator order = new FileComparator(AppSettings.getInstance().getSortType());
        if (HOME_PAGE.equals(path)) {
            return new HomeBlockPage(this, order, options);
        }
        if ("analysis://".equals(path)) {
            return new AnalysisPage(this, order, options);
        }
        if (MediaSource.isLibraryPath(path)) {
            return new FinderPage(this, order, options);
        }
        if ("log://".equals(path)) {
            return new LogPage(this, order, options);
        }
        if (PathUtils.isAppPath(path)) {
            return new AppCategoryView(this, order, options);
        }
        if ("clean://".equals(path)) {
            return new CleanScanPage(this, new ScanHost(this));
        }
        if ("download://".equals(path)) {
            return new controlfile.DownloadTaskListView(this, order, options);
        }
        if (PathUtils.isType39AltPath(path)) {
            return new FileTransferPage(this, order, options);
        }
        if ("dlna_device://".equals(path)) {
            return new com.manager.explorer.view.DlnaDevicePage(this, order, options);
        }
        if (isArchivePath(path)) {
            return new ArchiveFileGridViewWrapper(this, order, options);
        }
        if (ENCRYPT_PAGE.equals(path)) {
            return new EncryptGridWrapper(this, order, options);
        }
        return defaultWindow ? new DefaultPathView(this, order, options) : new ExplorerPage(this, order, options);
    }

    /**
     * A folder window takes any folder; the home page and the analysis each stand for their own
     * location only.
     */
    private static boolean isFolderPage(ExplorerPage page) {
        return page != null && page.getSource() == null;
    }

    private static boolean isFolderPath(String path) {
        return !HOME_PAGE.equals(path) && !"analysis://".equals(path) && !ENCRYPT_PAGE.equals(path)
                && !"log://".equals(path) && !"clean://".equals(path) && !"dlna_device://".equals(path) && !"download://".equals(path) && !PathUtils.isType39AltPath(path)
                && !MediaSource.isLibraryPath(path) && !PathUtils.isAppPath(path);
    }

    /**
     * An archive's path: the scheme followed by the archive file's path.
     */
    private static boolean isArchivePath(String path) {
        return path != null && path.startsWith(ARCHIVE_SCHEME) && path.length() > ARCHIVE_SCHEME.length();
    }

    private static boolean isArchivePage(ExplorerPage page) {
        return page instanceof ArchiveFileGridViewWrapper;
    }

    public void openPath(String path) {
        openPath(path, null);
    }

    /**
     * Opens a location: a folder in the current folder window, else in a new window; the home
     * page and the analysis in the window already showing them; an archive in a window of its
     * own, or in place in the window showing that archive.
     */
    public void openPath(String path, TypedMap args) {
        if (path == null) {
            return;
        }
        ExplorerPage page = getCurrentPage();
        if (isArchivePath(path)) {
            String file = archiveFile(path);
            if (isArchivePage(page) && page.getCurrentPath() != null && file.equals(archiveFile(page.getCurrentPath()))) {
                page.openPath(path, args);
                return;
            }
        } else if (isFolderPath(path)) {
            if (isFolderPage(page) && !isArchivePage(page)) {
                page.openPath(path, args);
                return;
            }
        } else {
            for (int i = 0; i < tabManager.getTabCount(); i++) {
                ExplorerPage other = tabManager.getTab(i).getPage();
                if (path.equals(other.getTag())) {
                    switchToWindow(i);
                    other.openPath(path, args);
                    return;
                }
            }
        }
        openNewWindow(path, args);
    }

    /**
     * The archive file of an archive path: the part after the scheme, up to a "*" and the folder
     * inside the archive that may follow.
     */
    private static String archiveFile(String path) {
        String file = path.startsWith(ARCHIVE_SCHEME) ? path.substring(ARCHIVE_SCHEME.length()) : path;
        int star = file.indexOf('*');
        return star >= 0 ? file.substring(0, star) : file;
    }

    public void openNewWindow(String path) {
        openNewWindow(path, null);
    }

    /**
     * Adds a window on the path and makes it current; at 12 windows a toast says no.
     */
    public void openNewWindow(String path, TypedMap args) {
        openWindow(path, args, false);
    }

    private void openWindow(String path, TypedMap args, boolean defaultWindow) {
        if (tabManager.getTabCount() >= MAX_WINDOWS) {
            ToastHelper.show(this, R.string.toast_max_window_count, Toast.LENGTH_SHORT);
            return;
        }
        ExplorerPage page = createPage(path, defaultWindow);
        page.setPageListener(pageListener);
        page.setPathListener(pagePathListener);
        page.setOnDataChangedListener(selectionObserver);
        // A pinch switches the folder list between list and grid.
        if (isFolderPath(path)) {
            page.setTouchListener(new GestureTouchListener() {
                @Override
                public boolean isZoomAllowed() {
                    return false;
                }

                @Override
                public void onZoomIn() {
                    page.onPageSwitch(0);
                }

                @Override
                public void onZoomOut() {
                    page.onPageSwitch(ExplorerPage.PAGE_TYPE_LIST);
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
        }
        page.onHiddenChanged(true);
        parentContainer.addView(page.getRootView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ExplorerTab tab = new ExplorerTab(path, page);
        int index = tabManager.addTab(tab);
        page.onTabChanged(index);
        controller.notifyItemSelected(tab);
        switchToWindow(index);
        page.openPath(path, args);
        updateWindowCount();
    }

    /**
     * Shows the window at index and hides the one before; the tab strip follows.
     */
    public void switchToWindow(int index) {
        ExplorerTab target = tabManager.getTab(index);
        if (target == null) {
            return;
        }
        ExplorerTab old = tabManager.getCurrentTab();
        if (old == target && target.getPage().getRootView().getVisibility() == View.VISIBLE) {
            return;
        }
        if (old != null && old != target) {
            old.getPage().onHiddenChanged(true);
            old.getPage().onUserVisibleChanged(false);
        }
        tabManager.setCurrentIndex(index);
        target.getPage().onHiddenChanged(false);
        target.getPage().onUserVisibleChanged(true);
        if (target.isHome() && !homePageShown) {
            homePageShown = true;
            target.getPage().refreshFeed(true);
        }
        controller.notifyPageSelected(index);
        refreshTitleBar();
    }

    /**
     * Closes the window that shows the page.
     */
    public void closePage(ExplorerPage page) {
        int index = indexOfPage(page);
        if (index >= 0) {
            closeWindow(index);
        }
    }

    /**
     * Closes the window at index; the home window stays.
     */
    public void closeWindow(int index) {
        ExplorerTab tab = tabManager.getTab(index);
        if (tab == null || tab.isHome()) {
            return;
        }
        boolean wasCurrent = index == tabManager.getCurrentIndex();
        ExplorerPage page = tab.getPage();
        page.onDestroyView();
        page.onDestroy();
        tabManager.removeTab(index);
        for (int i = index; i < tabManager.getTabCount(); i++) {
            tabManager.getTab(i).getPage().onTabChanged(i);
        }
        controller.onTabsUpdated();
        if (wasCurrent) {
            ExplorerTab current = tabManager.getCurrentTab();
            if (current != null) {
                current.getPage().onHiddenChanged(false);
                current.getPage().onUserVisibleChanged(true);
            }
        }
        controller.restoreSelectedTab();
        refreshTitleBar();
        updateWindowCount();
    }

    /**
     * Shows the file bar for the selection, or takes it away when nothing is selected any more;
     * paste mode keeps its own bar.
     */
    private void showFileBar(List<FileItem> selected) {
        ViewGroup footer = (ViewGroup) controller.getFooterView();
        if (pasteMode || footer == null) {
            return;
        }
        ExplorerPage page = getCurrentPage();
        if (page == null || selected == null || selected.isEmpty()) {
            if (page != null && page.isSelectionMode()) {
                page.setSelectionMode(false);
            }
            footer.removeAllViews();
            footer.setVisibility(View.GONE);
            return;
        }
        if (fileBar == null) {
            fileBar = new ExplorerPopupView(this, true, null, false);
        }
        fileBar.loadPath(getCurrentPath(), selected);
        if (fileBar.getView().getParent() != footer) {
            footer.removeAllViews();
            footer.addView(fileBar.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        footer.setVisibility(View.VISIBLE);
    }

    private int indexOfPage(ExplorerPage page) {
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            if (tabManager.getTab(i).getPage() == page) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The path bar shows the folder of a folder window, or the window's title.
     */
    public void refreshTitleBar() {
        ExplorerTab tab = tabManager.getCurrentTab();
        if (tab == null) {
            return;
        }
        ExplorerPage page = tab.getPage();
        String path = page.getCurrentPath();
        boolean named = PathUtils.isSearchPath(path) || PathUtils.isRecycleBinPath(path) || MediaSource.isLibraryPath(path);
        pathBar.setText(isFolderPage(page) && !named ? (path == null ? "" : PathUtils.removeCredentials(path)) : tab.getTitle(this));
        controller.onPathChanged(path);
    }

    private void updateWindowCount() {
        if (floatingView instanceof TextView) {
            ((TextView) floatingView).setText(String.valueOf(tabManager.getTabCount()));
        }
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public ExplorerTab getCurrentTab() {
        return tabManager == null ? null : tabManager.getCurrentTab();
    }

    public ExplorerPage getCurrentPage() {
        ExplorerTab tab = getCurrentTab();
        return tab == null ? null : tab.getPage();
    }

    public String getCurrentPath() {
        ExplorerPage page = getCurrentPage();
        return page == null ? null : page.getCurrentPath();
    }

    /**
     * The folder of the current window; null when it shows no folder.
     */
    public FileItem getCurrentFolder() {
        ExplorerPage page = getCurrentPage();
        FileItem item = isFolderPage(page) ? page.getCurrentItem() : null;
        return item != null && item.getFileType() != null && item.getFileType().isDirectory() ? item : null;
    }

    public List<FileItem> getCurrentFiles() {
        ExplorerPage page = getCurrentPage();
        return page == null ? new ArrayList<FileItem>() : page.getFiles();
    }

    public void refreshCurrentPage() {
        ExplorerPage page = getCurrentPage();
        if (page != null) {
            page.refreshList();
        }
    }

    public BaseExplorerController getToolbarController() {
        return controller;
    }

    /**
     * The search button: the search categories drop down below it.
     */
    public void openSearch() {
        controller.onSearchToggled(true);
    }

    /**
     * Opens a file in the app that handles its type, or in the one picked for the type in "open
     * with"; an archive the app reads opens here as a folder. The type comes from the extension
     * of name, the name the file is shown under (null: the path's own name).
     */
    public void openFile(String name, String path) {
        if (path == null) {
            return;
        }
        // An archive the app reads opens as a folder in a window.
        if (MimeUtils.isArchive(path) && MimeUtils.isSupportedArchive(path)) {
            openPath(ARCHIVE_SCHEME + path);
            return;
        }
        HistoryManager.getInstance().addHistory(path);
        String shown = name != null ? name : new File(path).getName();
        int dot = shown.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(shown.substring(dot + 1).toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(IntentFactory.getContentUri(this, path), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The app picked for files of this type in "open with" opens it, once it is to be kept.
        AnalysisLoader.AssociationInfo app = AppSettings.getInstance().isRememberAssociation()
                ? AnalysisLoader.getInstance().getAssociation(new FilePath(path)) : null;
        if (app != null) {
            intent.setPackage(app.packageName);
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.show(this, R.string.message_invalid_path, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts the window again, e.g. after an unlock that changes what it shows.
     */
    public void restart() {
        recreate();
    }

    /**
     * Dark status bar with light icons (true), or a light one with dark icons.
     */
    public void setStatusBarDark(boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * The home page tells when it went out of sight; its feed is refreshed when it shows again.
     */
    public void setHomePageShown(boolean shown) {
        homePageShown = shown;
    }

    /**
     * Told when storage volumes are mounted or go away.
     */
    public void registerPathListener(DeviceBlockManager.PathListListener listener) {
        if (!pathListeners.contains(listener)) {
            pathListeners.add(listener);
        }
    }

    private void registerMountReceiver() {
        mountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data == null || data.getPath() == null) {
                    return;
                }
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(data.getPath());
                boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
                for (DeviceBlockManager.PathListListener l : new ArrayList<DeviceBlockManager.PathListListener>(pathListeners)) {
                    if (mounted) {
                        l.onPathsLoaded(paths, false);
                    } else {
                        l.onPathsRemoved(paths);
                    }
                }
                drawerController.refreshNavi();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(mountReceiver, filter);
    }

    /**
     * The right drawer's content: the window switcher above the clipboard.
     */
    public View getSwitcherLayout() {
        return LayoutInflater.from(this).inflate(R.layout.multi_window_switcher, null);
    }

    /**
     * The right drawer opened: its window list and clipboard are brought up to date.
     */
    public void onEndDrawerOpened() {
        refreshWindowList();
        controller.updateIcons();
    }

    private void refreshWindowList() {
        MultiWindowPanel panel = drawerController.getFastAccessPanel();
        if (panel != null) {
            panel.refreshGrids();
        }
    }

    /**
     * Closes the drawers; what was set to run after a drawer closes still runs.
     */
    public void closeDrawer() {
        drawerController.closeDrawers();
    }

    /**
     * Runs the listener once the left drawer has closed; at once when it is not open.
     */
    public void runAfterDrawerClosed(DrawerController.DrawerCloseListener listener) {
        if (drawerController.isStartDrawerOpen()) {
            drawerController.setStartCloseListener(listener);
        } else {
            listener.onClose(null);
        }
    }

    /**
     * Runs the listener once the right drawer has closed; at once when it is not open.
     */
    public void setDrawerCloseListener(DrawerController.DrawerCloseListener listener) {
        if (drawerController.isEndDrawerOpen()) {
            drawerController.setEndCloseListener(listener);
        } else {
            listener.onClose(null);
        }
    }

    /**
     * Shows the navigation drawer.
     */
    public void showNaviTarget() {
        if (drawerController.hasStartDrawer()) {
            drawerController.openStartDrawer();
        }
    }

    /**
     * Before another screen opens: edit and paste mode end and the drawers close.
     */
    public void prepareToLeave() {
        exitEditMode();
        closeDrawer();
    }

    public void updateClipboardHint() {
        drawerController.updateHintVisibility();
    }

    /**
     * Paste needs a folder window on a folder that can be written to.
     */
    public boolean canPaste() {
        FileItem folder = getCurrentFolder();
        if (folder == null) {
            return false;
        }
        String path = folder.getPath();
        return !path.startsWith("/") || new File(path).canWrite();
    }

    public boolean isPasteMode() {
        return pasteMode;
    }

    /**
     * Puts the files on the clipboard, to be copied (or moved when cut) where paste is used, and
     * switches to paste mode.
     */
    public void copyToClipboard(List<FileItem> files, boolean cut) {
        if (files == null || files.isEmpty()) {
            return;
        }
        selectedFiles.clear();
        selectedFiles.addAll(files);
        ClipboardPanel.getInstance(this).addItem(files, cut);
        ExplorerPage page = getCurrentPage();
        if (page != null && page.isSelectionMode()) {
            page.setSelectionMode(false);
            showFileBar(null);
        }
        pasteMode = true;
        controller.onEditToggled(true);
    }

    public void exitPasteMode() {
        pasteMode = false;
        controller.onEditToggled(false);
    }

    /**
     * Leaves selection and paste mode.
     */
    public void exitEditMode() {
        ExplorerPage page = getCurrentPage();
        if (page != null && page.isSelectionMode()) {
            page.setSelectionMode(false);
            showFileBar(null);
        }
        if (pasteMode) {
            exitPasteMode();
        }
    }

    /**
     * What the paste action pastes: the newest clipboard entry.
     */
    public List<ClipboardItem> getClipboardItems() {
        List<ClipboardItem> list = new ArrayList<ClipboardItem>();
        ClipboardItem latest = ClipboardPanel.getInstance(this).getLatestEntry();
        if (latest != null) {
            list.add(latest);
        }
        return list;
    }

    /**
     * Copies, or moves for cut entries, the entries' files into the current folder.
     */
    public void pasteItems(List<ClipboardItem> entries) {
        FileItem folder = getCurrentFolder();
        if (folder == null || entries == null) {
            return;
        }
        for (ClipboardItem entry : entries) {
            if (!entry.getFiles().isEmpty()) {
                FileTransferUtils.paste(this, new ArrayList<FileItem>(entry.getFiles()), folder, entry.isCut());
            }
        }
    }

    public void clearClipboard() {
        ClipboardPanel.clearClipboard();
        ClipboardPanel.getInstance(this).clearView();
        selectedFiles.clear();
        controller.updateIcons();
    }

    /**
     * Asks for a name and creates a folder (or an empty file) of that name in path.
     */
    public void createNewItem(final String path, final boolean folder) {
        if (path == null) {
            return;
        }
        // The dialog checks the name (empty, too long, characters a name can't hold) and stays
        // open while the item can't be made.
        InputDialog2 dialog = new InputDialog2(this, getString(R.string.action_new),
                getString(folder ? R.string.new_folder_name : R.string.new_file_name));
        dialog.setValidator(new InputDialog2.InputValidator() {
            @Override
            public boolean validate(String name) {
                File target = new File(path, name);
                boolean created = false;
                if (!target.exists()) {
                    try {
                        created = folder ? target.mkdir() : target.createNewFile();
                    } catch (Exception e) {
                        created = false;
                    }
                }
                if (created) {
                    refreshCurrentPage();
                } else {
                    ToastHelper.show(FileExplorerActivity.this, R.string.message_invalid_path, Toast.LENGTH_SHORT);
                }
                return created;
            }
        });
        dialog.show();
    }

    /**
     * The path bar was tapped: the places went to before drop down below it, newest first; one
     * tap opens a place again.
     */
    public void showHistory() {
        ExplorerTab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        HistoryPopup popup = HistoryPopup.getInstance(pathBar, tab.getTitle(this), tabManager.getCurrentIndex(), null, true);
        popup.updateHistory(pathClickListener);
        popup.show();
    }

    /**
     * The list of hidden items; "open" on one of them comes back in onActivityResult.
     */
    public void openHideList() {
        prepareToLeave();
        startActivityForResult(new Intent(this, HideListActivity.class), REQUEST_HIDE_LIST);
    }

    /**
     * A page with a selection of its own (such as the transfer page) started selecting: the
     * current page enters selection mode.
     */
    public void enterSelectionMode() {
        ExplorerPage page = getCurrentPage();
        if (page != null && !page.isSelectionMode()) {
            page.setSelectionMode(true);
        }
    }

    public ApkInstallHelper getApkInstallHelper() {
        if (apkInstallHelper == null) {
            apkInstallHelper = new ApkInstallHelper();
        }
        return apkInstallHelper;
    }

    /**
     * Installs a package file again once the package it replaces has been uninstalled.
     */
    public class ApkInstallHelper {
        private BroadcastReceiver receiver;

        /**
         * Waits for pkg to be removed, then opens target in the installer.
         */
        public void reinstallAfterUninstall(final String pkg, final String target) {
            cancel();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent.getData();
                    if (data != null && pkg.equals(data.getSchemeSpecificPart())) {
                        cancel();
                        openFile(null, target);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            registerReceiver(receiver, filter);
        }

        void cancel() {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        return controller != null && controller.onCreateMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return controller != null && controller.onPrepareMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (controller != null && controller.onMenuItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (homeGuide.dismiss2()) {
            return;
        }
        if (drawerController != null && (drawerController.isStartDrawerOpen() || drawerController.isEndDrawerOpen())) {
            closeDrawer();
            return;
        }
        ExplorerPage page = getCurrentPage();
        if (page != null && (pasteMode || page.isSelectionMode())) {
            exitEditMode();
            return;
        }
        if (page != null && page.navigateUp() != null) {
            return;
        }
        ExplorerTab tab = getCurrentTab();
        if (tab != null && !tab.isHome()) {
            closeWindow(tabManager.getCurrentIndex());
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasPermission() || controller == null) {
            return;
        }
        ExplorerPage page = getCurrentPage();
        if (page != null) {
            page.onResume();
        }
        controller.onShow();
        if (needRefresh) {
            needRefresh = false;
            refreshCurrentPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller == null) {
            return;
        }
        ExplorerPage page = getCurrentPage();
        if (page != null) {
            page.onPause();
        }
        controller.onHide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (controller == null) {
            return;
        }
        controller.onConfigChanged(newConfig);
        drawerController.updateDrawerWidths();
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            tabManager.getTab(i).getPage().onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (drawerController != null) {
            drawerController.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_THEME && resultCode == RESULT_OK) {
            recreate();
        }
        // Restored items: the window lists its folder again.
        if (requestCode == REQUEST_HIDE_LIST && resultCode == RESULT_OK && data == null) {
            refreshCurrentPage();
        }
        // "open" on a hidden item: a folder opens in a window, a file in its app.
        if (requestCode == REQUEST_HIDE_LIST && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            if (data.getBooleanExtra("isDir", false)) {
                openPath(path);
            } else {
                openFile(null, path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mountReceiver != null) {
            unregisterReceiver(mountReceiver);
            mountReceiver = null;
        }
        if (controller != null) {
            controller.onDetach();
            drawerController.destroy();
            for (int i = 0; i < tabManager.getTabCount(); i++) {
                tabManager.getTab(i).getPage().onDestroy();
            }
        }
        handler.removeCallbacksAndMessages(null);
        if (apkInstallHelper != null) {
            apkInstallHelper.cancel();
        }
        HistoryPopup.dismiss();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
