/*
 * Builds and drives the two side drawers of one DrawerLayout. The start drawer holds the
 * navigation content passed in and exists only when the device is not a tablet or is in portrait;
 * the end drawer always exists and gets the window-switcher panel on first use. Both panels are
 * created on the first slide or explicit open, so adapter-backed calls such as navigateTo or
 * refreshNavi do nothing until then unless setNaviAdapter supplied an adapter. One DrawerListener
 * locks the opposite drawer while a drawer is open, runs one-shot close callbacks stored by the
 * setters, toggles the activity's floating view and a hint view around a 0.2 slide offset, and
 * logs open events.
 */
package com.manager.explorer.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.adapter.ListAdapter_NewNavi;
import com.manager.explorer.view.ClipboardPanel;

import controlfile.DensityUtil;

import java.lang.reflect.Field;

/**
 * 左右抽屉面板的统一管理者。
 * 封装 DrawerLayout、NaviPanel、MultiWindowPanel，
 * 为 FileExplorerActivity 提供 API。
 */
public class DrawerController {

    private DrawerLayout drawerLayout;

    private Context context;

    private View startContent;

    /**
     * Picks the start width in landscape or tablet layout: 5/9 of the screen when true, 4/9
     * otherwise.
     */
    boolean largeScreen = false;

    boolean tabletMode;

    /**
     * When false, startDrawer stays null and startContent is never attached, so start-drawer
     * methods check this flag before touching it.
     */
    boolean useStartDrawer;

    /**
     * Read once in the constructor, so later calls to updateDrawerWidths still use the orientation
     * from construction time.
     */
    private boolean portrait;

    private int screenWidth;

    /**
     * Comes from the first NaviPanel or from setNaviAdapter; navigateTo, highlightPath and
     * refreshNavi do nothing while it is null.
     */
    private ListAdapter_NewNavi naviAdapter;

    NaviPanel naviPanel;

    MultiWindowPanel fastAccessPanel;

    // 抽屉关闭后执行的回调
    private DrawerCloseListener pendingStartCloseListener;

    /**
     * Each pending listener runs at most once: onDrawerClosed calls it for its own drawer and then
     * clears it.
     */
    private DrawerCloseListener pendingEndCloseListener;

    private Handler handler = null;

    boolean startDrawerEnabled = true;
    /**
     * Set only through onClose(View); while null, updateHintVisibility and hideHint do nothing.
     */
    private View hintView;


    // 左右边缘的拖拽触发宽度（像素），-1 表示未设置
    private int startEdgeSize = -1;
    private int endEdgeSize = -1;

    private FrameLayout startDrawer;

    private FrameLayout endDrawer;

    /**
     * Receives the drawer view that has just finished closing.
     */
    public interface DrawerCloseListener {
        void onClose(View selected);
    }

    /**
     * The context is cast to FileExplorerActivity in the listener and panels, so it must be one.
     * rootView must contain drawer_layout with start_drawer and end_drawer frames.
     */
    public DrawerController(Context context, View rootView, Handler handler, View startContent) {
        this.context = context;
        this.handler = handler;

        tabletMode = DeviceUtil.isTablet(context);
        largeScreen = DeviceUtil.isLargeScreen(context);

        int orientationPortrait = Configuration.ORIENTATION_PORTRAIT;
        portrait = context.getResources().getConfiguration().orientation == orientationPortrait;

        // A phone gets a start drawer in either orientation; a tablet gets one only in portrait,
        // e.g. a landscape tablet has only the end drawer.
        useStartDrawer = !tabletMode || portrait;

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

        this.startContent = startContent;

        if (useStartDrawer) {
            drawerLayout.setDrawerShadow(R.drawable.main_left_shadow, Gravity.START);
            startDrawer = (FrameLayout) drawerLayout.findViewById(R.id.start_drawer);
            startDrawer.addView(this.startContent);
        }
        drawerLayout.setDrawerShadow(R.drawable.main_right_shadow, Gravity.END);
        endDrawer = (FrameLayout) drawerLayout.findViewById(R.id.end_drawer);
        // The frames must be found before this, since widths are written into their
        // DrawerLayout.LayoutParams.
        updateDrawerWidths();

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Dragging either drawer creates both panels, so the first slide of the end drawer
                // also builds the navigation list.
                ensureNaviPanel();
                ensureFastAccessPanel();

                // At offset 0.5 the floating view is hidden along with the hint; back at 0.1 it is
                // shown again and the hint's visibility is recomputed from settings and clipboard
                // state.
                if (slideOffset > 0.2) {
                    if (DrawerController.this.context != null) {
                        ((FileExplorerActivity) DrawerController.this.context).floatingView.setVisibility(View.INVISIBLE);
                    }
                    hideHint();
                } else if (slideOffset <= 0.2) {

                    if (DrawerController.this.context != null) {
                        ((FileExplorerActivity) DrawerController.this.context).floatingView.setVisibility(View.VISIBLE);
                    }
                    updateHintVisibility();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView == endDrawer) {
                    if (DrawerController.this.context != null) {
                        ((FileExplorerActivity) DrawerController.this.context).onEndDrawerOpened();
                    }
                    // 统计粘贴板的打开
                    try {
                        StatisticsManager.getInstance().logEvent(" clip", "show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Locks the start drawer closed while the clipboard drawer is open;
                    // onDrawerClosed unlocks it again.
                    if (DrawerController.this.useStartDrawer) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    }
                } else if (drawerView == startDrawer) {
                    // Mirrors the end case: the end drawer cannot be dragged open over an open
                    // start drawer until it closes.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                    // 统计快速访问的打开
                    try {
                        StatisticsManager.getInstance().logEvent("function", "fastaccess_show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (naviPanel != null) {
                        naviPanel.refreshPremiumVisibility();
                    }
                    // Bookmarks made since the drawer was last open show up.
                    refreshNavi();
                }
                // Moves focus into the opened drawer so key navigation continues inside it.
                drawerView.requestFocus();
                hideHint();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // The listener is cleared right after running so a later close of the same drawer
                // does not repeat the action.
                if (DrawerController.this.useStartDrawer && drawerView == startDrawer) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                    if (pendingStartCloseListener != null) {
                        pendingStartCloseListener.onClose(drawerView);
                        pendingStartCloseListener = null;
                    }
                } else if (drawerView == endDrawer) {

                    if (DrawerController.this.useStartDrawer) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    }
                    if (pendingEndCloseListener != null) {
                        pendingEndCloseListener.onClose(drawerView);
                        pendingEndCloseListener = null;
                    }
                }
                // Every close recomputes the hint, undoing the hideHint done on open or slide.
                updateHintVisibility();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        setupEdgeSizes();

    }

    /**
     * Widths are pixels taken from widthPixels with integer division. Example: portrait phone at
     * 1080 px gives 1080*4/5 = 864 for both drawers; landscape phone at 1920 px, not large, gives
     * left 1920*4/9 = 853 and right 1920*7/9 = 1493.
     */
    public void updateDrawerWidths() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int leftWidthDp;
        int rightWidthDp;
        if (tabletMode || !portrait) {
            if (largeScreen) {
                leftWidthDp = screenWidth * 5 / 9;
            } else {
                leftWidthDp = screenWidth * 4 / 9;
            }
            // Tablets get a narrower right drawer, e.g. 1920*6/9 = 1280 instead of 1493.
            rightWidthDp = tabletMode ? screenWidth * 6 / 9 : screenWidth * 7 / 9;
        } else {
            leftWidthDp = screenWidth * 4 / 5;
            rightWidthDp = leftWidthDp;
        }
        if (useStartDrawer) {
            ((DrawerLayout.LayoutParams) startDrawer.getLayoutParams()).width = leftWidthDp;
        }
        ((DrawerLayout.LayoutParams) endDrawer.getLayoutParams()).width = rightWidthDp;
    }

    /**
     * NaviPanel builds its list inside startContent; its adapter replaces any adapter set earlier,
     * but only on this first creation.
     */
    private void ensureNaviPanel() {
        if (naviPanel == null) {
            naviPanel = new NaviPanel(context, startContent) {
            };
            naviAdapter = naviPanel.getAdapter();
        }
    }

    /**
     * The right drawer's window switcher; null until the drawer was first pulled or opened.
     */
    public MultiWindowPanel getFastAccessPanel() {
        return fastAccessPanel;
    }

    public boolean isNaviPanelMissing() {
        return naviPanel == null;
    }

    /**
     * The panel's root view is added to the end frame once; destroy empties the frame and nulls
     * the panel, so a later call adds a fresh one.
     */
    private void ensureFastAccessPanel() {
        if (fastAccessPanel == null) {
            fastAccessPanel = new MultiWindowPanel(((FileExplorerActivity) context), handler) {
            };

            endDrawer.addView(fastAccessPanel.getRootView());
        }
    }

    public void navigateTo(String path) {
        navigateTo(path, null);
    }

    /**
     * Forwards to the adapter's selectPath; extra may be null, as the one-argument overload
     * passes.
     */
    public void navigateTo(String path, String extra) {
        if (naviAdapter != null) {
            naviAdapter.selectPath(path, extra);
        }
    }

    public void highlightPath(String path) {
        if (naviAdapter != null) {
            naviAdapter.highlightPath(path);
        }
    }

    /**
     * lockMode is a DrawerLayout LOCK_MODE constant. Opening or closing a drawer later also sets
     * lock modes in the listener, which can replace this value for the opposite side.
     */
    public void lockDrawers(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode, Gravity.END);
        if (useStartDrawer) {
            drawerLayout.setDrawerLockMode(lockMode, Gravity.START);
        }
    }

    public void openStartDrawer() {
        ensureNaviPanel();
        drawerLayout.openDrawer(startDrawer);
    }

    public void openEndDrawer() {
        ensureFastAccessPanel();
        drawerLayout.openDrawer(endDrawer);
    }

    /**
     * Closes both drawers; close listeners already set still run once they have closed.
     */
    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    public void openEndDrawerFor(int containerId) {
        openEndDrawer();
    }

    public void setNaviAdapter(ListAdapter_NewNavi adapter) {
        this.naviAdapter = adapter;
    }

    // 关闭两侧抽屉并清除之前的关闭回调。
    public void clearCloseListeners() {
        setStartCloseListener((DrawerCloseListener) null);
        setEndCloseListener((DrawerCloseListener) null);
    }

    /**
     * The listener is stored before the close request and runs when onDrawerClosed next reports
     * the start drawer. Without a start drawer the listener is dropped.
     */
    public void setStartCloseListener(DrawerCloseListener listener) {
        if (useStartDrawer) {
            pendingStartCloseListener = listener;
            drawerLayout.closeDrawer(startDrawer);
        }
    }

    /**
     * The end listener is stored after the close request; it runs when onDrawerClosed next reports
     * the end drawer.
     */
    public void setEndCloseListener(DrawerCloseListener listener) {
        drawerLayout.closeDrawer(endDrawer);
        pendingEndCloseListener = listener;
    }

    public boolean isStartDrawerOpen() {
        if (useStartDrawer) {
            return drawerLayout.isDrawerOpen(startDrawer);
        }
        return false;
    }

    public boolean isEndDrawerOpen() {
        return drawerLayout.isDrawerOpen(endDrawer);
    }

    /**
     * Clears callbacks first so no pending action runs against the views removed just after; the
     * window panel's windows are cleared before it is dropped.
     */
    public void destroy() {
        clearCloseListeners();
        if (useStartDrawer) {
            startDrawer.removeAllViews();
        }
        endDrawer.removeAllViews();
        if (fastAccessPanel != null) {
            fastAccessPanel.clearWindows();
            fastAccessPanel = null;
        }
    }

    public void refreshNavi() {
        if (naviAdapter != null) {
            naviAdapter.refresh();
        }
    }

    /**
     * Forwards only once the navigation panel exists; results arriving earlier are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (naviPanel != null) {
            naviPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean hasStartDrawer() {
        return useStartDrawer;
    }

    /**
     * 设置左右抽屉边缘的拖拽触发宽度。
     * 通过反射设置失败时，按 20dp 估算。
     */
    private void setupEdgeSizes() {
        float density = context.getResources().getDisplayMetrics().density;
        int customPx = DensityUtil.dpToPx(context, 12.0F);

        if (useStartDrawer) {
            if (setStartEdgeSize(drawerLayout, customPx)) {
                startEdgeSize = customPx;
            } else {
                startEdgeSize = (int) (density * 20 + 0.5f);
            }
        }

        if (setEndEdgeSize(drawerLayout, customPx)) {
            endEdgeSize = customPx;
        } else {
            endEdgeSize = (int) (density * 20 + 0.5f);
        }
    }

    public int getStartEdgeSize() {
        return startEdgeSize;
    }

    public int getEndEdgeSize() {
        return endEdgeSize;
    }

    /**
     * Reaches the left ViewDragHelper through DrawerLayout's private field and overwrites its edge
     * size; any Throwable, such as a field that does not exist in the library version in use,
     * makes it return false so the caller falls back to the estimate.
     */
    private boolean setStartEdgeSize(DrawerLayout layout, int edgeSize) {
        try {
            Field draggerField = layout.getClass().getDeclaredField("mLeftDragger");
            draggerField.setAccessible(true);
            ViewDragHelper dragger = (ViewDragHelper) draggerField.get(layout);
            Field edgeSizeField = dragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(dragger, edgeSize);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Same as setStartEdgeSize but for the right-side drag helper.
     */
    private boolean setEndEdgeSize(DrawerLayout layout, int edgeSize) {
        try {
            Field draggerField = layout.getClass().getDeclaredField("mRightDragger");
            draggerField.setAccessible(true);
            ViewDragHelper dragger = (ViewDragHelper) draggerField.get(layout);
            Field edgeSizeField = dragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(dragger, edgeSize);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Shown only when the hint setting is on and the clipboard has items; otherwise GONE, so it
     * takes no layout space.
     */
    public void updateHintVisibility() {
        if (hintView != null) {
            boolean hasItems = ClipboardPanel.hasItems;
            boolean showHint = AppSettings.getInstance().isHintEnabled();
            hintView.setVisibility(showHint && hasItems ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used while a drawer is open or slid past 0.2 so the hint does not overlap it.
     */
    public void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    // 设置抽屉滑动时隐藏的提示视图
    public void onClose(View handledItem) {
        // Registers the hint view, then applies the same visibility rule as updateHintVisibility
        // at once; handledItem must not be null.
        hintView = handledItem;
        boolean hasItems = ClipboardPanel.hasItems;
        boolean showHint = AppSettings.getInstance().isHintEnabled();
        hintView.setVisibility(showHint && hasItems ? View.VISIBLE : View.GONE);
    }
}
