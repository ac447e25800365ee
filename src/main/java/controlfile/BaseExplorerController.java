/*
 * Connects the explorer activity's window chrome (tab strip, address bar, search popup, view and
 * sort pickers, paste bottom bar and options menu) to the current page and the TabManager. Path
 * changes come in through onPrepare, onPathChanged and onItemsLoaded. These update the premium
 * button, the address path, the page's address bar, the paste icon and the tab strip. The tab
 * controller is built lazily on the first onShow, and until then every tab and notify method does
 * nothing. Pickers and popups live in fields, so a later toggle with false can close the one that
 * is open. onDetach hides everything and drops the handler's pending posts.
 */
package controlfile;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.pop.esclasses.ESHorizontalScrollView;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.utils.FeatureChecker;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.addressbar.AdvancedAddressBar;
import com.manager.explorer.ui.addressbar.style.AddressBarStyle;
import com.manager.explorer.ui.dialog.CloudChoiceDialog;
import com.manager.explorer.ui.dialog.NetworkTypeDialog;
import com.manager.explorer.ui.dialog.PictureViewDialog;
import com.manager.explorer.ui.dialog.SmbServerDialog;
import com.manager.explorer.ui.dialog.SortDialog2;
import com.manager.explorer.ui.dialog.ViewModeDialog;
import com.manager.explorer.ui.adapter.SortAdapter;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.ViewUtils;
import com.manager.explorer.view.ClipboardPanel;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.view.LogPage;
import com.manager.explorer.view.FileListRefresher;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses reach the shared state through the protected fields. The picker, paste-bar and search
 * fields declared at the end are private to this class.
 */
public class BaseExplorerController {
    protected Handler handler;
    protected LayoutInflater inflater;
    protected FileExplorerActivity activity;
    protected AppSettings settings;
    protected AdvancedAddressBar addressBar;
    protected MainTabController tabController;
    protected int displayMode;
    protected int displayState;
    /**
     * Built on the first onSearchToggled(true) and reused after that. onTabsUpdated dismisses it
     * and sets it to null, so the next search builds a fresh popup.
     */
    protected SearchCategoryPopup searchPopup = null;
    /**
     * Follows the device's real orientation, read at construction and again on every
     * onConfigChanged.
     */
    protected boolean orientationPortrait;
    /**
     * The layout mode. It equals orientationPortrait unless portraitLocked forces it to true.
     */
    protected boolean portraitMode = true;
    /**
     * Read only once, in the constructor. onConfigChanged does not read it again.
     */
    protected boolean portraitLocked;
    protected View.OnKeyListener keyListener;

    public BaseExplorerController(FileExplorerActivity fileExplorerActivity) {
        boolean isPortrait = true;
        this.portraitMode = true;
        this.portraitLocked = false;
        this.activity = fileExplorerActivity;
        try {
            // Configuration.ORIENTATION_PORTRAIT is 1. Landscape and undefined orientations both
            // clear isPortrait.
            if (this.activity.getResources().getConfiguration().orientation != 1) {
                isPortrait = false;
            }
            this.portraitMode = isPortrait;
            this.orientationPortrait = this.portraitMode;
            this.portraitLocked = DeviceUtil.isPortraitLocked(this.activity);
            // a locked device always keeps the portrait layout
            if (this.portraitLocked) {
                this.portraitMode = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.settings = com.manager.explorer.pop.AppSettings.getInstance();
        this.inflater = ThemedLayoutInflater.from(this.activity);
        // A no-argument Handler binds to the looper of the thread that builds this controller.
        // post() and onDetach both go through it.
        this.handler = new Handler();
    }

    /**
     * Queues onto the shared handler, so any run still pending when onDetach is called is dropped.
     */
    protected void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    protected String string(int i) {
        return this.activity.getString(i);
    }

    protected Drawable drawable(int i) {
        return this.activity.getResources().getDrawable(i);
    }

    public TabManager getTabManager() {
        return this.activity.getTabManager();
    }

    /**
     * Does nothing before onShow has created the tab controller.
     */
    public void addCurrentTab() {
        if (this.tabController != null) {
            this.tabController.addTab(this.activity.getCurrentTab());
        }
    }

    public void stopCrownAnimation() {
        if (this.tabController != null) {
            this.tabController.stopCrownAnimation();
        }
    }

    public void startCrownAnimation() {
        if (this.tabController != null) {
            this.tabController.startCrownAnimation();
        }
    }

    public void restoreSelectedTab() {
        if (this.tabController != null) {
            this.tabController.restoreSelectedTab();
        }
    }

    /**
     * The popup is dropped as well as dismissed, so it is rebuilt against the new tabs. The tab
     * strip is then rebuilt through the controller's override in onShow.
     */
    public void onTabsUpdated() {
        if (this.searchPopup != null && this.searchPopup.isShowing()) {
            this.searchPopup.dismiss();
        }
        this.searchPopup = null;
        if (this.tabController != null) {
            this.tabController.onTabsUpdated();
        }
    }

    public void onStart() {
    }

    /**
     * The window is shown: the tab strip is built on first show, and the premium button follows
     * the current path.
     */
    public void onShow() {
        if (this.tabController == null) {
            // Built once. Later calls to onShow only refresh the premium button.
            this.tabController = new MainTabController(this.activity) {
                @Override
                public void onTabChanged(int index) {
                    BaseExplorerController.this.activity.switchToWindow(index);
                }

                @Override
                public void closeTab(int index) {
                    BaseExplorerController.this.activity.closeWindow(index);
                }

                /**
                 * The strip has no way to drop one tab, so it is built again from the TabManager.
                 */
                @Override
                public void onTabsUpdated() {
                    // The strip is looked up in the activity layout on every rebuild. setupTabs
                    // then refills it from the TabManager.
                    TabLayout strip = (TabLayout) BaseExplorerController.this.activity.findViewById(R.id.main_tabLayout);
                    strip.removeAllTabs();
                    setupTabs();
                }
            };
        }
        // Runs on every show, including the first.
        this.tabController.updatePremiumVisibility(this.activity.getCurrentPath());
    }

    public void onHide() {
        stopCrownAnimation();
        if (this.searchPopup != null && this.searchPopup.isShowing()) {
            this.searchPopup.dismiss();
        }
    }

    /**
     * The window goes away: pending posts are dropped.
     */
    public void onDetach() {
        onHide();
        // A null token makes removeCallbacksAndMessages clear every callback and message on this
        // handler. The scroll posted by updateAddressBar goes through its own Handler and is not
        // cleared here.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void onClear() {
        this.activity.clearClipboard();
    }

    public void onCancel() {
        this.activity.exitEditMode();
    }

    public void onConfirm() {
        // Does the same thing as onPaste: pastes the activity's clipboard items.
        this.activity.pasteItems(this.activity.getClipboardItems());
    }

    public void onReload() {
        this.activity.refreshCurrentPage();
    }

    public void onPrepare() {
        // Runs the full path refresh for whatever path the activity reports now.
        onPathChanged(this.activity.getCurrentPath());
    }

    public void onConfigChanged(Configuration configuration) {
        // Configuration orientation 1 is portrait. portraitMode follows it only while the device
        // is not locked to portrait.
        this.orientationPortrait = configuration.orientation == 1;
        if (!this.portraitLocked) {
            this.portraitMode = this.orientationPortrait;
        }
    }

    /**
     * Appends the tab to the strip. notifyItemSelectedAt inserts at a given index instead.
     */
    public void notifyItemSelected(ExplorerTab tab) {
        if (this.tabController != null) {
            this.tabController.addTab(tab);
        }
    }

    public void notifyItemSelectedAt(ExplorerTab tab, int i) {
        if (this.tabController != null) {
            this.tabController.addTabAt(tab, i);
        }
    }

    /**
     * Despite its name, this redraws the tab at index i through refreshTab rather than removing
     * it.
     */
    public void notifyPageRemoved(int i) {
        if (this.tabController != null) {
            this.tabController.refreshTab(i);
        }
    }

    public void notifyPageSelected(int i) {
        // notifyPageSelected and notifyPageSwitched both call selectTab. notifyPageChanged uses
        // setSelectedTab instead.
        if (this.tabController != null) {
            this.tabController.selectTab(i);
        }
    }

    public void notifyPageChanged(int i) {
        if (this.tabController != null) {
            this.tabController.setSelectedTab(i);
        }
    }

    public void notifyPageSwitched(int i) {
        if (this.tabController != null) {
            this.tabController.selectTab(i);
        }
    }

    /**
     * Forwards the page index and the scroll fraction so the strip can follow a swipe.
     */
    public void notifyPageScrolled(int i, float f) {
        if (this.tabController != null) {
            this.tabController.onPageScrolled(i, f);
        }
    }

    public View getHeaderView() {
        return this.activity.findViewById(R.id.path_bar);
    }

    public View getFooterView() {
        return this.activity.findViewById(R.id.bottom_bar_container);
    }

    public View getToolbarView() {
        return this.activity.findViewById(R.id.toolbar);
    }

    /**
     * Quietly does nothing while no address bar has been set.
     */
    public void setAddressPath(String str) {
        if (this.addressBar != null) {
            this.addressBar.setCurrentPath(str);
        }
    }

    /**
     * Assumes strArr holds at least two entries: [0] is the main label and [1] an optional prefix
     * placed in front of it. Unlike setAddressPath, this requires addressBar to be non-null.
     * Example: {null, null} with a root path gives ["/"]. {"#home_page#", "X"} gives ["X", the
     * home-page label].
     */
    public void updatePaths(ExplorerPage explorerPage, String str, String[] strArr, int i) {
        String str2 = strArr[0];
        String str3 = strArr[1];
        ArrayList arrayList = new ArrayList();
        // A null label on a path that is not the root becomes an empty segment in the final else
        // branch.
        if (str2 == null && PathUtils.isRootPath(str)) {
            arrayList.add("/");
        } else if (str2 != null && str2.equals("#home_page#")) {
            arrayList.add(this.activity.getString(R.string.location_home_page));
        } else {
            arrayList.add(str2 == null ? "" : str2);
        }
        if (str3 != null) {
            arrayList.add(0, str3);
        }
        // The segments are saved on the tab at index i only when that tab exists. The bar is
        // updated either way.
        ExplorerTab tab = getTabManager().getTab(i);
        if (tab != null) {
            tab.setPathSegments((List<String>) arrayList);
        }
        String[] strArr2 = new String[arrayList.size()];
        arrayList.toArray(strArr2);
        // The switching flag is cleared before the new paths are set on the bar.
        this.addressBar.setIsScreenSwitching(false);
        this.addressBar.setDisplayPaths(strArr2);
        // A null page updates only the bar's labels, not the page's own address bar.
        if (explorerPage != null) {
            updateAddressBar(explorerPage, str);
        }
    }

    /**
     * Fills in the address bar inside the page's own view, or hides it when AddressBarHelper
     * declines. The action beside it is picked in this order: recycle bin or trash gets clear-all;
     * storage and media or document paths get the analysis button; paths that support create get
     * new; network, SMB and enabled cloud paths get new with a dialog; anything else gets no
     * action.
     */
    public void updateAddressBar(final ExplorerPage explorerPage, final String str) {
        View barContainer = explorerPage.getAddressBarView();
        if (barContainer != null) {
            if (AddressBarHelper.shouldShowAddressBar(explorerPage, str)) {
                barContainer.setVisibility(View.VISIBLE);
                final AdvancedAddressBar advancedAddressBar = (AdvancedAddressBar) barContainer.findViewById(R.id.address_bar);
                AddressBarStyle addressBarStyle = new AddressBarStyle();
                TextView textView = (TextView) ViewUtils.findView(barContainer, R.id.addressbar_analyse);
                textView.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_addressbar_text));
                textView.setFocusable(true);
                final boolean isSdcard = PathUtils.isSdcardPath(str);
                // An analysis-excluded storage path loses the analysis button, unless it is also a
                // photo, document, video or music path.
                final boolean isSdcardOnly = PathUtils.isAnalysisExcluded(str);
                boolean isPhoto = PathUtils.isPhotoPath(str) || PathUtils.isImagePath(str);
                final boolean isDoc = PathUtils.isDocumentPath(str);
                final boolean isVideo = PathUtils.isVideoPath(str);
                final boolean isMusic = PathUtils.isMusicPath(str);
                // Hidden first so that only the storage branch shows the button again.
                ViewUtils.findView(barContainer, R.id.address_bar_analysis_btn).setVisibility(View.GONE);
                if (PathUtils.isRecycleBinPath(str) || PathUtils.isTrashPath(str)) {
                    ViewUtils.findView(barContainer, R.id.address_bar_analysis_btn).setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(string(R.string.action_clear_all));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears using the current file list, then lists the page again so the
                            // emptied bin shows.
                            TaskLauncher.clearRecycleBin(BaseExplorerController.this.activity, BaseExplorerController.this.activity.getCurrentFiles());
                            BaseExplorerController.this.activity.refreshCurrentPage();
                            StatisticsManager.getInstance().logEvent("recycle_lb", "rlcac");
                        }
                    });
                } else if ((isSdcard && !isSdcardOnly) || isPhoto || isDoc || isVideo || isMusic) {
                    // The analysis button takes the place of the text action in this branch.
                    ViewUtils.findView(barContainer, R.id.addressbar_analyse).setVisibility(View.GONE);
                    LinearLayout linearLayout = (LinearLayout) ViewUtils.findView(barContainer, R.id.address_bar_analysis_btn);
                    linearLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) ViewUtils.findView(barContainer, R.id.analysis_storage_icon);
                    TextView textView2 = (TextView) ViewUtils.findView(barContainer, R.id.analysis_storage_size);
                    // Storage paths report the storage root that holds them. The media and
                    // document categories report ClipboardHolder.getCurrentPath() instead.
                    String storagePath = isSdcard ? PathUtils.getStorageRoot(str) : ClipboardHolder.getCurrentPath();
                    ViewUtils.showStorageInfo(this.activity, textView2, imageView, storagePath);
                    // The click listener reads this copy of isPhoto.
                    final boolean photoSelected = isPhoto;
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.getInstance().logEvent("analysis_pos", "address", true);
                            AnalysisCtrl.getInstance().analyze(str, (AnalysisListener) null, "analyze_address_click");
                            try {
                                // The first true flag wins, in this order: sdcard, photo, doc,
                                // video, music. An excluded storage path that is also a photo path
                                // enters the branch through isPhoto, yet logs "sdcard" because
                                // isSdcard is checked first.
                                String category = "";
                                if (isSdcard) {
                                    category = "sdcard";
                                } else if (photoSelected) {
                                    category = "photo";
                                } else if (isDoc) {
                                    category = "doc";
                                } else if (isVideo) {
                                    category = "video";
                                } else if (isMusic) {
                                    category = "music";
                                }
                                JSONObject jSONObject = new JSONObject();
                                jSONObject.put("category", category);
                                StatisticsManager.getInstance().logEvent("analyze_address_click", jSONObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (PathUtils.supportsCreateAction(str)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(string(R.string.action_new));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only pages that implement FileListRefresher can create. Other pages
                            // ignore the tap.
                            if (explorerPage instanceof FileListRefresher) {
                                ((FileListRefresher) explorerPage).createNew();
                            }
                        }
                    });
                } else if (PathUtils.isNetworkPath(str) || PathUtils.isSmbPath(str) || (PathUtils.isCloudPath(str) && FeatureChecker.isCloudEnabled())) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(string(R.string.action_new));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cloud is checked first: a cloud path with cloud enabled opens the
                            // cloud chooser. Otherwise a network path opens the network-type
                            // dialog, and an SMB path opens the server dialog.
                            if (!PathUtils.isCloudPath(str) || !FeatureChecker.isCloudEnabled()) {
                                if (PathUtils.isNetworkPath(str)) {
                                    new NetworkTypeDialog(BaseExplorerController.this.activity).showDialog();
                                } else if (PathUtils.isSmbPath(str)) {
                                    StatisticsManager.getInstance().logEvent("ensmbnc");
                                    new SmbServerDialog(BaseExplorerController.this.activity).show();
                                }
                            } else {
                                new CloudChoiceDialog(BaseExplorerController.this.activity).showDialog();
                                Analytics.getInstance().logEvent(str, "create", false);
                            }
                        }
                    });
                } else {
                    // No action text for other locations.
                    textView.setVisibility(View.GONE);
                }
                // Flat style: transparent background, a pressed drawable, the window text colour,
                // no border, zero margin and a gray arrow.
                addressBarStyle.background = this.activity.getResources().getDrawable(R.color.transparent);
                addressBarStyle.pressedBackground = this.activity.getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
                addressBarStyle.textColorRes = R.color.window_addressbar_text;
                addressBarStyle.showBorder = false;
                addressBarStyle.margin = 0;
                addressBarStyle.arrow = this.activity.getResources().getDrawable(R.drawable.arrow_gray);
                advancedAddressBar.setDrawableRes(addressBarStyle);
                advancedAddressBar.setIsBroadMode(true);
                // Filled by buildPaths with the full path of each segment, in step with the labels
                // in arrayList2. A click position indexes this list.
                final ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                AddressBarHelper.buildPaths(this.activity, explorerPage, str, arrayList, arrayList2);
                advancedAddressBar.setDisplayPaths((String[]) arrayList2.toArray(new String[arrayList2.size()]));
                final ESHorizontalScrollView eSHorizontalScrollView = (ESHorizontalScrollView) barContainer.findViewById(R.id.scrollView);
                // scroll to the end so the last path segment is visible
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        eSHorizontalScrollView.fullScroll(66);
                    }
                });
                advancedAddressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
                    @Override
                    public void onAddressBarClick(View view, int position, int count) {
                        // The last segment is the current location and does nothing. With count 3,
                        // positions 0 and 1 open their paths and position 2 is ignored.
                        if (position < count - 1) {
                            explorerPage.openPath((String) arrayList.get(position));
                        }
                    }
                });
                // Long clicks are consumed without any action.
                advancedAddressBar.setOnAddressBarLongClickListener(new AdvancedAddressBar.OnAddressBarLongClickListener() {
                    @Override
                    public void onAddressBarLongClick(View view, int position, int count) {
                    }
                });
                // Returns early so the hide step below runs only when the bar is not wanted.
                return;
            }
            barContainer.setVisibility(View.GONE);
            // Tells the page that its bar is gone.
            explorerPage.onAddressBarHidden();
        }
    }

    /**
     * The bar with paste, new and cancel while the window is in paste mode; null otherwise.
     */
    public View getMenuView() {
        return this.pasteBar == null ? null : this.pasteBar.getView();
    }

    public String title() {
        ExplorerTab tab = getTabManager().getCurrentTab();
        // Null when the TabManager has no current tab.
        return tab == null ? null : tab.getTitle(this.activity);
    }

    public boolean isEditing() {
        ExplorerPage page = this.activity.getCurrentPage();
        // Counts as editing in paste mode or when the current page is selecting items.
        return this.activity.isPasteMode() || (page != null && page.isSelectionMode());
    }

    public void onPageSelected(int i) {
        this.activity.switchToWindow(i);
    }

    /**
     * The current window is on a new path: the premium button, the address and the tab title
     * follow it.
     */
    public void onPathChanged(String str) {
        if (this.tabController != null) {
            // A null path still reaches setAddressPath and updateIcons. Only the page's address
            // bar is skipped.
            this.tabController.updatePremiumVisibility(str);
        }
        setAddressPath(str);
        ExplorerPage page = this.activity.getCurrentPage();
        if (page != null && str != null) {
            updateAddressBar(page, str);
        }
        updateIcons();
        int index = getTabManager().getCurrentIndex();
        // A negative index means there is no current tab. Otherwise that tab is redrawn and then
        // selected.
        if (index >= 0) {
            notifyPageRemoved(index);
            notifyPageSwitched(index);
        }
    }

    public void onScrollChanged(int i, int i2, float f) {
        // The second argument is not used. Only the page index and the fraction reach the strip.
        notifyPageScrolled(i, f);
    }

    public void onSelectionToggled(boolean enabled) {
        ExplorerPage page = this.activity.getCurrentPage();
        if (page != null) {
            page.setSelectionMode(enabled);
        }
    }

    public void onDeselectAll() {
        ExplorerPage page = this.activity.getCurrentPage();
        if (page != null) {
            // The code passes -2 to the page's toggleSelection here and -1 in onSelectAll.
            page.toggleSelection(-2);
        }
    }

    public void onSelectAll() {
        ExplorerPage page = this.activity.getCurrentPage();
        if (page != null) {
            page.toggleSelection(-1);
        }
    }

    public void onRefresh() {
        this.activity.refreshCurrentPage();
    }

    /**
     * Shows the search categories below the search button, with the category picked last time
     * selected; the pick is kept for the next time. A picked category asks for the name to
     * search for; "advanced" opens the search by size and date.
     */
    public void onSearchToggled(boolean enabled) {
        // Closing keeps the popup object for reuse.
        if (!enabled) {
            if (this.searchPopup != null) {
                this.searchPopup.dismiss();
            }
            return;
        }
        View anchor = this.activity.findViewById(R.id.main_tab_search_btn);
        View parent = this.activity.findViewById(R.id.toolbar);
        // Without the search button or the toolbar in the layout, nothing is shown.
        if (anchor == null || parent == null) {
            return;
        }
        if (this.searchPopup == null) {
            // searchCategory is read only when the popup is built. After onTabsUpdated the new
            // popup starts with the last pick.
            this.searchPopup = new SearchCategoryPopup(this.activity, parent, anchor, this.searchCategory) {
                @Override
                protected void onCategoryChanged(String category) {
                    BaseExplorerController.this.searchCategory = category;
                    SearchLauncher.askName(BaseExplorerController.this.activity, category);
                }

                @Override
                protected void onAdvancedClick() {
                    SearchLauncher.showAdvanced(BaseExplorerController.this.activity);
                }
            };
        }
        this.searchPopup.showDropdown();
    }

    /**
     * The view button: the picker of view modes (and sort orders) for the current window opens
     * (true) or closes. A picked mode is the page type the current page takes; picture
     * locations have a picker of their own.
     */
    public void onViewToggled(boolean enabled) {
        if (!enabled) {
            if (this.viewDialog != null) {
                this.viewDialog.dismiss();
            }
            return;
        }
        String path = this.activity.getCurrentPath();
        // A new picker is built on every open and replaces the field, so the listeners below
        // dismiss the latest one. Photo and image paths get PictureViewDialog; every other path,
        // including a null one, gets ViewModeDialog.
        this.viewDialog = path != null && (PathUtils.isPhotoPath(path) || PathUtils.isImagePath(path))
                ? new PictureViewDialog(this.activity) : new ViewModeDialog(this.activity);
        this.viewDialog.setViewModeListener(new ViewModeDialog.ViewModeListener() {
            @Override
            public void onViewModeSelected(int type) {
                ExplorerPage page = BaseExplorerController.this.activity.getCurrentPage();
                if (page != null) {
                    page.onPageSwitch(type);
                }
                BaseExplorerController.this.viewDialog.dismiss();
            }
        });
        this.viewDialog.setSortListener(new ViewModeDialog.SortListener() {
            @Override
            public void onSortSelected(int type) {
                // This picker reports a list position, which SortAdapter maps to a sort type.
                // SortDialog2 passes the sort type directly.
                applySort(SortAdapter.sortTypeAt(type));
                BaseExplorerController.this.viewDialog.dismiss();
            }
        });
        this.viewDialog.show();
    }

    /**
     * The sort button: the sort picker opens (true) or closes. The picked sort is kept as the
     * sort of the windows and orders the current folder.
     */
    public void onSortToggled(boolean enabled) {
        if (!enabled) {
            if (this.sortDialog != null) {
                this.sortDialog.dismiss();
            }
            return;
        }
        // A new SortDialog2 is built on every open.
        this.sortDialog = new SortDialog2(this.activity);
        this.sortDialog.setOnSortListener(new SortDialog2.SortSelectedListener() {
            @Override
            public void onSortSelected(int sortType) {
                applySort(sortType);
                BaseExplorerController.this.sortDialog.dismiss();
            }
        });
        this.sortDialog.show();
    }

    /**
     * Keeps the sort type and lists the current page in its order.
     */
    private void applySort(int sortType) {
        // Saved in the settings first, then the current page gets a FileComparator for the same
        // type and lists itself again. With no page, only the setting changes.
        this.settings.setSortType(sortType);
        ExplorerPage page = this.activity.getCurrentPage();
        if (page != null) {
            page.setHost(new FileComparator(sortType));
            page.refresh(false);
        }
    }

    /**
     * Paste mode on: the bottom bar shows paste, new and cancel. Off: the bar goes away.
     */
    public void onEditToggled(boolean enabled) {
        // With no footer in the layout, paste mode shows no bar at all.
        ViewGroup footer = (ViewGroup) getFooterView();
        if (footer == null) {
            return;
        }
        if (enabled) {
            // The bar is built once per paste session, from the FileToolbarMenu entries, and
            // replaces whatever the footer held. If the bar already exists, the footer is only
            // made visible again.
            if (this.pasteBar == null) {
                this.pasteBar = new BottomToolbar(this.activity, true);
                for (MenuEntry entry : new FileToolbarMenu(this.activity).getMenuItems()) {
                    this.pasteBar.addMenuItem(entry);
                }
                footer.removeAllViews();
                footer.addView(this.pasteBar.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            footer.setVisibility(View.VISIBLE);
            // Sets the paste entry's enabled state as soon as the bar appears.
            updateIcons();
        } else {
            if (this.pasteBar != null) {
                // The old bar gets a last update and is then dropped. The next paste session
                // builds a fresh one.
                this.pasteBar.update();
                this.pasteBar = null;
            }
            footer.removeAllViews();
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * The clipboard or the location changed: paste is offered only with something to paste and
     * a place that takes it, and the drawer's clipboard hint follows.
     */
    public void updateIcons() {
        if (this.pasteBar != null) {
            // The entry at index 0 is treated as paste.
            MenuEntry paste = this.pasteBar.getItem(0);
            if (paste != null) {
                // Both conditions must hold: the static ClipboardPanel.hasItems flag and the
                // activity's canPaste for the current location.
                paste.updateEnabled(ClipboardPanel.hasItems && this.activity.canPaste());
            }
        }
        // Runs even when no paste bar is showing.
        this.activity.updateClipboardHint();
    }

    public void onCopy() {
        ExplorerPage page = this.activity.getCurrentPage();
        // Does nothing with no page or an empty selection.
        if (page != null && page.getSelectedCount() > 0) {
            this.activity.copyToClipboard(page.getSelectedItems(), false);
        }
    }

    public void onPaste() {
        this.activity.pasteItems(this.activity.getClipboardItems());
    }

    public void onBack() {
        this.activity.onBackPressed();
    }

    /**
     * True when the current page can go up a folder.
     */
    public boolean canGoBack() {
        ExplorerPage page = this.activity.getCurrentPage();
        String path = page == null ? null : page.getCurrentPath();
        // Short-circuiting keeps getSource from running on a null page. A page with a source, or
        // at the root level, cannot go up.
        return path != null && page.getSource() == null && !PathUtils.isRootLevel(path);
    }

    /**
     * Window i has listed its items: its tab is redrawn, and the address follows when it is the
     * current window.
     */
    public void onItemsLoaded(List<FileItem> list, int i) {
        // Only the current window gets the full path refresh. Any other window just has its tab
        // redrawn. The list itself is not read.
        if (i == getTabManager().getCurrentIndex()) {
            onPathChanged(this.activity.getCurrentPath());
        } else {
            notifyPageRemoved(i);
        }
    }

    public boolean onCreateMenu(Menu menu) {
        // Seven entries are added. Their on-screen order follows these add calls, since all of
        // them pass Menu.NONE as order.
        menu.add(Menu.NONE, MENU_NEW, Menu.NONE, R.string.action_new);
        menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.action_refresh);
        menu.add(Menu.NONE, MENU_VIEW, Menu.NONE, R.string.action_view);
        menu.add(Menu.NONE, MENU_SORT, Menu.NONE, R.string.action_sort);
        menu.add(Menu.NONE, MENU_BOOKMARK, Menu.NONE, R.string.context_menu_to_favorites);
        menu.add(Menu.NONE, MENU_EXTRACT, Menu.NONE, R.string.action_extract);
        menu.add(Menu.NONE, MENU_CLEAR_LOG, Menu.NONE, R.string.log_clear_menu);
        return true;
    }

    /**
     * New, view, sort and bookmark serve a window that shows a folder; extract one that shows an
     * archive; clear the new-files log.
     */
    public boolean onPrepareMenu(Menu menu) {
        MenuItem refresh = menu.findItem(MENU_REFRESH);
        if (refresh != null) {
            // Refresh needs only a current page. The four folder entries below need a current
            // folder.
            refresh.setEnabled(this.activity.getCurrentPage() != null);
        }
        boolean folder = this.activity.getCurrentFolder() != null;
        int[] folderItems = {MENU_NEW, MENU_VIEW, MENU_SORT, MENU_BOOKMARK};
        for (int id : folderItems) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setEnabled(folder);
            }
        }
        MenuItem extract = menu.findItem(MENU_EXTRACT);
        if (extract != null) {
            // Extract and clear-log are hidden rather than disabled when the page type does not
            // match.
            extract.setVisible(this.activity.getCurrentPage() instanceof ArchiveFileGridViewWrapper);
        }
        MenuItem clearLog = menu.findItem(MENU_CLEAR_LOG);
        if (clearLog != null) {
            clearLog.setVisible(this.activity.getCurrentPage() instanceof LogPage);
        }
        return true;
    }

    public boolean onMenuItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case MENU_NEW:
                // The same "new" the address bar offers.
                this.activity.getCurrentPage().createNew();
                return true;
            case MENU_REFRESH:
                onRefresh();
                return true;
            case MENU_VIEW:
                onViewToggled(true);
                return true;
            case MENU_SORT:
                onSortToggled(true);
                return true;
            case MENU_EXTRACT:
                // Nothing picked: the whole archive.
                ExplorerPage shown = this.activity.getCurrentPage();
                // A page that is not an archive ignores extract.
                if (shown instanceof ArchiveFileGridViewWrapper) {
                    ((ArchiveFileGridViewWrapper) shown).extractEntries(new ArrayList<FileItem>(), false);
                }
                return true;
            case MENU_CLEAR_LOG:
                // Shows the log's own confirmation dialog.
                if (this.activity.getCurrentPage() instanceof LogPage) {
                    ((LogPage) this.activity.getCurrentPage()).showClearLogDialog();
                }
                return true;
            case MENU_BOOKMARK:
                FileItem folder = this.activity.getCurrentFolder();
                if (folder != null) {
                    // The bookmark is proposed under the folder's name.
                    BookmarkDialogs.showCreateBookmarkDialog(this.activity, null, folder.getName(), folder);
                }
                return true;
            default:
                // Returning false leaves unknown ids to other handlers.
                return false;
        }
    }

    public boolean hasSelection() {
        ExplorerPage page = this.activity.getCurrentPage();
        return page != null && page.getSelectedCount() > 0;
    }

    public void onTitleChanged(String str) {
        this.activity.setTitle(str);
    }

    /**
     * These values only identify the items. MENU_NEW is 5, yet it appears first because it is
     * added first.
     */
    private static final int MENU_REFRESH = 1;
    private static final int MENU_VIEW = 2;
    private static final int MENU_SORT = 3;
    private static final int MENU_BOOKMARK = 4;
    private static final int MENU_NEW = 5;
    private static final int MENU_EXTRACT = 6;
    private static final int MENU_CLEAR_LOG = 7;
    /**
     * Holds the picker opened last, so the view button's close and the picker's listeners act on
     * it.
     */
    private ViewModeDialog viewDialog;
    private SortDialog2 sortDialog;
    /**
     * Non-null only while paste mode is on, as set in onEditToggled. getMenuView and updateIcons
     * rely on this.
     */
    private BottomToolbar pasteBar;
    /**
     * The category picked last, handed to the next popup that gets built.
     */
    private String searchCategory;
}
