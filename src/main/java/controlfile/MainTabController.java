/*
 * Builds and drives the main screen's tab strip and the toolbar buttons beside it: premium, search
 * and disk analyzer. Tabs come from the TabManager returned by getTabList, each drawn by a
 * TabItemHolder that is stored as the tab's tag. A selection made through TabLayout reaches
 * onTabSelected, which clicks the tab's custom view; that click applies the selected look, records
 * selectedTabIndex and calls the subclass's onTabChanged. Unselection goes through the tag back to
 * the holder's deselect. The views are looked up once in the constructor, so the activity's layout
 * must already be inflated.
 */
package controlfile;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.pop.ClipboardHolder;
import com.velvatra.exfile.explorer.exmanager.R;
import com.velvatra.explorer.Action;
import com.velvatra.explorer.UnitFile;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.dialog.DiskAnalyzerGuide;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.CrownView;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.util.ViewUtils;
import com.manager.explorer.view.AnalysisPage;

/**
 * Subclasses supply onTabChanged and closeTab; both receive a position in the TabLayout, which
 * setupTabs makes match the TabManager order.
 */
public abstract class MainTabController implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    /**
     * Stays -1 until setSelectedTab or a tab click stores a position; the close button passes this
     * value to closeTab.
     */
    private int selectedTabIndex = -1;
    private Activity activity;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the controller; only the TV focus loop uses it.
     */
    private Handler handler = new Handler();

    public MainTabController(Activity activity) {
        this.activity = activity;
        tabLayout = (TabLayout) activity.findViewById(R.id.main_tabLayout);

        rightButtonsParent = activity.findViewById(R.id.main_tab_right_btn_parent_ll);

        premiumButton = activity.findViewById(R.id.main_tab_premium_btn);

        Action.showDialogRemoveAds(activity);
        Action.goneRemoveAds(activity);

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a FileExplorerActivity has a current path; a home path launches premium
                // with 7 and the "Home" route, a local path with 10 and "Local", and any other
                // path does nothing.
                if(MainTabController.this.activity instanceof FileExplorerActivity) {
                    String path = ((FileExplorerActivity) MainTabController.this.activity).getCurrentPath();
                    if(PathUtils.isHomePath(path)) {
                        PremiumLauncher.launchPremium(MainTabController.this.activity, 7, TraceRoute.create("Home"));
                    } else if(PathUtils.isLocalPath(path)) {
                        PremiumLauncher.launchPremium(MainTabController.this.activity, 10, TraceRoute.create("Local"));
                    }

                }
            }
        });

        premiumIcon = (CrownView) activity.findViewById(R.id.main_tab_premium_icon_iv);

        searchButton = activity.findViewById(R.id.main_tab_search_btn);

        searchIcon = (ImageView) activity.findViewById(R.id.main_tab_search_icon_iv);

        searchIcon.setImageDrawable(ThemeManager.getInstance().tintResourceDrawable(R.drawable.toolbar_search, R.color.tint_color_menu_white));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( MainTabController.this.activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity)MainTabController.this.activity).openSearch();
                    // Search opens on any page, but the analytics event and the ad call run only
                    // when the current page is a HomeBlockPage.
                    if(((FileExplorerActivity) MainTabController.this.activity).getCurrentPage() instanceof HomeBlockPage){
                        AnalyticsEvents.logSearchClick(MainTabController.this.activity);
                        UnitFile.loadAndRunads(MainTabController.this.activity,"click_btn_search");

                    }
                }
            }
        });

        analyzerButton = activity.findViewById(R.id.main_tab_analyzer_btn);

        analyzerIcon = (ImageView) activity.findViewById(R.id.main_tab_analyzer_icon_iv);

        // The highlighted icon stays until the first click, which stores the visited flag in
        // AppSettings so later launches start with the normal icon.
        if (AppSettings.getInstance().isDiskAnalyzerVisited()){
            analyzerIcon.setImageResource(R.drawable.toolbar_diskanalyzer_nomal);
        }else {
            analyzerIcon.setImageResource(R.drawable.toolbar_diskanalyzer_highlight);
        }

        analyzerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.getInstance().setDiskAnalyzerVisited(true);
                analyzerIcon.setImageResource(R.drawable.toolbar_diskanalyzer_nomal);

            // This if has no braces; the whole if/else below is its body, so
            // non-FileExplorerActivity hosts only get the icon change.
            if( MainTabController.this.activity instanceof FileExplorerActivity)
                if(((FileExplorerActivity) MainTabController.this.activity).getCurrentPage() instanceof AnalysisPage) {
                    new DiskAnalyzerGuide().openDiskAnalyzer(MainTabController.this.activity);

                } else {
                    // Elsewhere the button analyses the primary storage on the analysis page.
                    AnalysisCtrl.getInstance().analyze(ClipboardHolder.getCurrentPath(), (AnalysisListener) null);
                }
            }

        });

        // The listener is registered before setupTabs, so the selection made there already runs
        // the click path and calls onTabChanged.
        tabLayout.setOnTabSelectedListener(this);
        setupTabs();

        // Runs only on TV devices, where the D-pad focus needs a visible background on the tab
        // strip.
        if(StringUtils.isTvDevice()) {
            // Re-checks the focused tab every second and gives it the focus background
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // isDestroyed exists only from API 17, so older versions rely on the null
                        // and finishing checks alone.
                        if(MainTabController.this.activity != null && !MainTabController.this.activity.isFinishing()
                                && !(Build.VERSION.SDK_INT >= 17 && MainTabController.this.activity.isDestroyed())) {
                            if(tabLayout != null) {
                                View focusView = tabLayout.findFocus();
                                View focusViewChild = tabLayout.getFocusedChild();
                                // The background goes on the focused view only when it is the
                                // direct focused child of the TabLayout, compared by id.
                                if(focusViewChild != null && focusView != null && (focusViewChild.getId() == focusView.getId())) {
                                    focusView.setBackgroundResource(R.drawable.background_content_grid);
                                }
                            }
                            // The repost runs only while the activity check passes. An exception
                            // thrown earlier in the pass also skips it and so ends the one-second
                            // loop.
                            handler.postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // The first pass runs on the next loop of the handler's thread, not inside the
            // constructor.
            handler.post(runnable);
        }
    }

    private View searchButton;
    private View analyzerButton;

    private View rightButtonsParent;
    private ImageView searchIcon;
    private ImageView analyzerIcon;

    /**
     * Final and assigned only in the constructor, so the click listener and
     * updatePremiumVisibility can always reach them.
     */
    private final View premiumButton;

    private final CrownView premiumIcon;

    public void startCrownAnimation() {
        premiumIcon.startAnimation(-1);
    }

    public void stopCrownAnimation() {
        premiumIcon.stopAnimation();
    }

    /**
     * Counts transitions to visible; only the first one plays the entry animation.
     */
    private int premiumShowCount = 0;
    /**
     * Shows the premium button only on home or local paths while in-app purchase is available and
     * the user is not premium. For example, the first call on a home path with the button gone
     * makes it visible and posts playShowAnimation, and the count becomes 1. A later call after it
     * was hidden again starts the looping animation instead. A call while the button is already
     * visible changes nothing.
     */
    public void updatePremiumVisibility(String path) {
        if (!PathUtils.isHomePath(path) && !PathUtils.isLocalPath(path)) {
            premiumButton.setVisibility(View.GONE);
        } else if (PremiumManager.getInstance().isIapAvailable() && !PremiumManager.getInstance().isPremium()) {
            if (premiumButton.getVisibility() != View.VISIBLE) {
                premiumButton.setVisibility(View.VISIBLE);
                if (premiumShowCount++ == 0) {
                    // Posted so the animation starts after the newly visible view has been laid
                    // out.
                    premiumIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            premiumIcon.playShowAnimation();
                        }
                    });
                } else {
                    premiumIcon.startAnimation(-1);
                }
            }
        } else {
            premiumButton.setVisibility(View.GONE);
        }
    }

    private int selectedTabPadding, unselectedTabPadding;
    /**
     * The paddings must be read before setSelectedTab, because that selection calls select, and
     * any later unselection calls deselect, both of which apply them.
     */
    protected void setupTabs() {
        selectedTabPadding = activity.getResources().getDimensionPixelOffset(R.dimen.dp_20);
        unselectedTabPadding = activity.getResources().getDimensionPixelOffset(R.dimen.dp_4);
        // The index is read before any tab is added. Each addTab passes false, so no tab is
        // selected until setSelectedTab runs.
        int selectedTabIndex = getTabList().getCurrentIndex();
        for(int i=0;i<getTabCount();i++) {
            addTab(getTabList().getTab(i));
        }
        setSelectedTab(selectedTabIndex);
    }

    protected int getTabCount() {
        return getTabList().getTabCount();
    }

    /**
     * Re-reads the TabManager's current index so the strip follows changes made elsewhere. It
     * calls select only when that tab is not already selected.
     */
    public void restoreSelectedTab() {
        selectedTabIndex = getTabList().getCurrentIndex();
        setSelectedTab(selectedTabIndex);
    }

    public void selectTab(int indexTab) {
        if(indexTab < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(indexTab).select();
        }
    }

    /**
     * The holder binds the tab's data and stores itself as the tab's tag before the tab joins the
     * layout.
     */
    public void addTab(ExplorerTab tab) {
        TabLayout.Tab tabItem = tabLayout.newTab();
        tabItem.setCustomView(R.layout.main_tab_item_layout);
        new TabItemHolder(tabItem, tab).bind();
        tabLayout.addTab(tabItem, false);
    }

    public void addTabAt(ExplorerTab tab,int indexTab) {
        TabLayout.Tab tabItem = tabLayout.newTab();
        tabItem.setCustomView(R.layout.main_tab_item_layout);
        new TabItemHolder(tabItem, tab).bind();
        tabLayout.addTab(tabItem, indexTab, false);
    }

    public void onPageScrolled(int position, float positionOffset) {
        if(position<tabLayout.getTabCount()) {
            tabLayout.getTabCount();
        }
    }

    /**
     * Calling select on a tab that is already selected would go to onTabReselected and click the
     * tab again, so the isSelected check avoids a second onTabChanged.
     */
    public void setSelectedTab(int index) {
        if(index < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            selectedTabIndex = index;
            if (!tabLayout.getTabAt(selectedTabIndex).isSelected()) {
                tabLayout.getTabAt(selectedTabIndex).select();
            }
        }
    }

    /**
     * Builds a new holder for the existing tab view, which replaces its listeners and tag. bind
     * then resets the icon to the unselected alpha and state without calling select.
     */
    public void refreshTab(int index) {
        if(index < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            ExplorerTab tab = getTabList().getTab(index);
            new TabItemHolder(tabLayout.getTabAt(index), tab).bind();
        }
    }
    /**
     * Without a FileExplorerActivity each call returns a new empty TabManager, so the loops in
     * setupTabs see no tabs.
     */
    public TabManager getTabList() {
        if(activity instanceof FileExplorerActivity) {
            return ((FileExplorerActivity)activity).getTabManager();
        } else {
            return new TabManager();
        }
    }

    /**
     * Reselection replays the same click, so onTabChanged runs again with the same position.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if(tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }
    }

    /**
     * The tag is set in the TabItemHolder constructor; a tab without one is left as it is.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if(tab.getTag()!=null) {
            ((TabItemHolder)tab.getTag()).deselect();
        }
    }

    /**
     * Scrolls the strip to the tab's position with no offset and leaves the indicator in place.
     */
    private void scrollToTab(final TabLayout.Tab tabItem) {
        tabLayout.setScrollPosition(tabItem.getPosition(),0f,false);
    }

    public void showRightButtons() {
        if (rightButtonsParent != null) {
            rightButtonsParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout, while hideAnalyzerButton uses GONE and
     * releases it.
     */
    public void hideRightButtons() {
        if (rightButtonsParent != null) {
            rightButtonsParent.setVisibility(View.INVISIBLE);
        }
    }
    public void showSearchButton() {
        if (rightButtonsParent != null) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchButton() {
        if (searchButton != null) {
            searchButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideAnalyzerButton() {
        if (analyzerButton != null) {
            analyzerButton.setVisibility(View.GONE);
        }
    }

    public abstract void onTabChanged(int index);
    public abstract void closeTab(int index);
    public void onTabsUpdated() {
    }

    /**
     * Binds one ExplorerTab to a tab's custom view and switches it between the selected look
     * (title, close button, 24dp icon) and the unselected one (icon only, 20dp, dimmed).
     */
    class TabItemHolder {
        public View rootView;
        public ImageView iconView;
        public TextView titleView;
        public ImageView closeView;
        private ExplorerTab tab;

        public TabItemHolder(final TabLayout.Tab tabItem,ExplorerTab tab) {
            this.tab = tab;
            final View tabView = tabItem.getCustomView();
            rootView = ViewUtils.findView(tabView, R.id.main_tab_item_root_rl);
            iconView = (ImageView) ViewUtils.findView(tabView, R.id.main_tab_item_icon_iv);
            titleView = (TextView) ViewUtils.findView(tabView, R.id.main_tab_item_title_tv);
            closeView = (ImageView) ViewUtils.findView(tabView, R.id.main_tab_item_close_iv);
            // select shows this button and deselect hides it. Its click closes the tab at the
            // controller's selectedTabIndex through the abstract closeTab.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Action.myLogs("a");

                    Action.loadAndShowAds("click_close_tab");
                    closeTab(selectedTabIndex);
                }
            });
            // onTabSelected and onTabReselected both come through this listener. The position is
            // read from tabItem at click time, so tabs inserted before it with addTabAt are
            // already counted.
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select();
                    // Posted so that the full opacity and the scroll happen after select's size
                    // and padding changes have been laid out.
                    tabView.post(new Runnable() {
                        @Override
                        public void run() {

                            iconView.setAlpha(1f);
                            scrollToTab(tabItem);
                            Action.myLogs("b");

                        }
                    });
                    selectedTabIndex = tabItem.getPosition();
                    MainTabController.this.onTabChanged(selectedTabIndex);
                }
            });
            // onTabUnselected finds this holder through the tag to call deselect.
            tabItem.setTag(this);
            Action.myLogs("constructor_view");
        }

        /**
         * Leaves the holder in the unselected look; select is applied only by a click or
         * selection.
         */
        public void bind() {
            Drawable drawable = tab.getIcon(activity);
            String title = tab.getTitle(activity);
            iconView.setImageDrawable(drawable);
            iconView.setAlpha(0.3f);

            iconView.setSelected(false);
            rootView.setFocusable(false);

            titleView.setText(title);

            // The "#home_page#" tab can never be closed, so its close button is hidden and taken
            // out of clicks and focus.
            if(tab.getPath().equals("#home_page#")){
                closeView.setClickable(false);
                closeView.setFocusable(false);
                closeView.setVisibility(View.GONE);
            }

            Drawable dr_close = activity.getResources().getDrawable(R.drawable.icon_close24);
            closeView.setImageDrawable(ViewUtils.tintDrawable(activity,dr_close,R.color.c_4cffffff));
        }

        /**
         * For closable tabs the focus links let D-pad right move from the tab to its close button
         * and left move back.
         */
        public void select() {
            if(tab.getPath().equals("#home_page#")){
                closeView.setVisibility(View.GONE);
                closeView.setClickable(false);
                closeView.setFocusable(false);
            }else {
                closeView.setVisibility(View.VISIBLE);
                closeView.setClickable(true);
                closeView.setFocusable(true);
                rootView.setNextFocusRightId(R.id.main_tab_item_close_iv);
                closeView.setNextFocusLeftId(R.id.main_tab_item_root_rl);
            }
            titleView.setVisibility(View.VISIBLE);
            rootView.setBackgroundDrawable(FileExplorerApplication.getInstance().getThemeResources().getDrawable(R.drawable.homepage_currenttab_selector));
            // Padding goes only on the left, and unselected tabs use equal padding on both sides.
            rootView.setPadding(selectedTabPadding, 0, 0, 0);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.width = layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dp_24);
            iconView.setLayoutParams(layoutParams);
            iconView.setSelected(true);
            rootView.setFocusable(true);
        }

        /**
         * Reverses select and dims the icon to the same 0.3 alpha that bind uses.
         */
        public void deselect() {
            titleView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            closeView.setClickable(false);
            closeView.setFocusable(false);
            rootView.setBackgroundResource(android.R.color.transparent);
            rootView.setPadding(unselectedTabPadding, 0, unselectedTabPadding, 0);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.width = layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dp_20);
            iconView.setLayoutParams(layoutParams);
            iconView.setSelected(false);
            rootView.setFocusable(false);
            // Posted so the focus request happens after the new size is applied; it moves focus
            // onto this tab's icon.
            iconView.post(new Runnable() {
                @Override
                public void run() {
                    iconView.setFocusable(true);
                    iconView.requestFocus();
                }
            });

            iconView.setAlpha(0.3f);
        }
    }
}
