/*
 * Builds the explorer's home page: a RecyclerView driven by a HomeAdapter, with a card feed loaded
 * through LogListController under the "home_page_feed" key. Whether the feed shows is kept in the
 * "show_home_log" setting. The adapter's visibility listener writes that setting, and refreshFeed
 * applies it to both helpers. initViews creates the adapter and logHelper, and most other
 * lifecycle methods expect it to have run first. Feed scrolls and feed stay time are reported as
 * analytics events.
 */
package controlfile;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardAdapter;
import com.manager.explorer.biz.cards.cardfactory.CardFeedManager;
import com.manager.explorer.biz.cards.cardfactory.CmsCardChangeListener;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.log.LogListController;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;

import java.util.ArrayList;
import java.util.List;

public class HomeBlockPage extends ExplorerPage {
    private RecyclerView recyclerView;
    private LogListController logHelper;
    private HomeAdapter adapter;
    /**
     * Only read and written through isEnabled and setEnabled; nothing else in the page checks it.
     */
    private boolean enabled = true;

    public HomeBlockPage(Activity context, PageHost comparator, ExplorerPage.ExplorerOptions options) {
        super(context, comparator, options);
    }

    @Override
    protected void onInit() {}

    @Override
    protected int getLayoutResId() {
        return R.layout.home_page;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.homePageContentView);

        // The feed is preloaded only when it will be shown. The default of true covers a first run
        // with nothing saved.
        if (AppSettings.getInstance().getBoolean("show_home_log",true)) {
            CardFeedManager.getInstance().preload("home_page_feed");
        }

        adapter = new HomeAdapter(activity, recyclerView);
        recyclerView.setAdapter(adapter);
        // The toast appears only when the feed is turned on. In both cases the choice is saved
        // first and then applied through refreshFeed.
        adapter.setLogListener(new LogHeaderItem.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean shown) {
                if (shown) {
                    Toast.makeText(activity, getStringRes(R.string.home_log_show_toast_notice), Toast.LENGTH_SHORT).show();
                }
                AppSettings.getInstance().putBoolean("show_home_log",shown);
                refreshFeed(shown);
            }
        });
        logHelper = new LogListController(activity, recyclerView);
        logHelper.setListener(new LogListController.LogListListener() {
            // Time of the latest onLogShown, used as the start point for stay-time reports.
            long startTime;
            @Override
            public void onLogShown(boolean pausedBefore) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onLogScrolled(int direction, int total) {
                onContentScrolled();
                long now = System.currentTimeMillis();
                // Stay time is sent in whole seconds on every scroll callback. For example, 12500
                // ms since the feed was shown reports 12.
                AnalyticsEvents.reportFeedStayTime(getContext(), (now - startTime) / 1000);
                // Only a positive direction counts as a feed scroll.
                if (direction > 0) {
                    AnalyticsEvents.reportFeedScroll(getContext());
                }
                Analytics.getInstance().logEvent("log_pos", "home_scroll", true);
            }
        });
        logHelper.addCardListener(new CmsCardChangeListener() {

        });
        // logHelper must exist before onItemSelected, getFiles or onHiddenChanged run, since those
        // use it without a null check.
        logHelper.load("home_page_feed",true);


        AnalyticsEvents.reportHomeShow(activity);
        AnalyticsEvents.reportPage("home");

        recyclerView.setOnScrollListener(new ScrollEndListener() {
            @Override
            void onScrolledToEnd() {

            }
        });
    }

    @Override
    public void refreshFeed(boolean isShown) {
        // The null checks allow this call before initViews has created the helpers.
        if (logHelper != null)
            logHelper.setVisible(isShown);
        if (adapter != null)
            adapter.resume();
    }

    @Override
    protected void onItemSelected(FileItem currentPath, TypedMap result) {

        // Loading restores the feed visibility from the saved "show_home_log" value.
        logHelper.setVisible(AppSettings.getInstance().getBoolean("show_home_log",true));

        // The page reports itself loaded only after feed visibility has been restored.
        if (pageListener != null) {
            pageListener.onPageLoaded(this, true);
        }

    }



    @Override
    public void refreshAdapter() {
        // Relies on initViews having run, since adapter is not null-checked here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroyView();
        if (logHelper != null) {
            // The card adapter behind the feed is destroyed before the controller itself.
            RecyclerView.Adapter a = logHelper.getAdapter();
            if (a != null && a instanceof CardAdapter) {
                ((CardAdapter)a).destroy();
            }
            logHelper.destroy();
        }
        if (adapter != null) {
            adapter.destroy();
        }
    }



    @Override
    public List<FileItem> getFiles() {
        // Returns a fresh list, so callers can change it without touching the controller's items.
        return new ArrayList<>(logHelper.getFileItems());
    }

    @Override
    public FileItem getSource() {
        // Created on first call and cached in sourceFile. Its "#home_page#" path matches getTag.
        if (sourceFile == null) {
            sourceFile = new FilePath("#home_page#");
        }
        return sourceFile;
    }

    @Override
    public void setTouchListener(View.OnTouchListener l) {
        recyclerView.setOnTouchListener(l);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            logHelper.pause();
        }
    }

    @Override
    public String getTag() {
        return "#home_page#";
    }

    @Override
    public void onTabChanged(int pos) {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        // Only the hidden case is passed on, and only when the host is a FileExplorerActivity.
        if (!isVisible) {
            Activity a = getActivity();
            if(a != null && a instanceof FileExplorerActivity) {
                ((FileExplorerActivity)a).setHomePageShown(false);
            };
        }
    }

    /**
     * Fires onScrolledToEnd when scrolling stops after a downward move. scrollOffset keeps only
     * the dy of the latest onScrolled call. For example, dy 8 followed by idle fires it, while dy
     * -5 followed by idle does not.
     */
    abstract class ScrollEndListener extends RecyclerView.OnScrollListener {
        private int scrollOffset = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollOffset = dy;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollOffset > 0) {
                onScrolledToEnd();
            }
        }

        abstract void onScrolledToEnd();
    }

}
