/*
 * Builds the navigation list inside the start drawer's content: an expandable list with a header
 * holding a message badge, social links and a premium hint, and an adapter that reports taps to a
 * Handler. The handler maps message codes 101 to 105 to actions; three of them defer the real work
 * through runAfterDrawerClosed so a path or file opens only after the drawer has closed. Group
 * expansion is restored from the adapter's preferences during setup, and a purchase listener
 * reruns setupList when premium state changes; release removes that listener and the message-box
 * listener. The context is cast to FileExplorerActivity throughout, so it must be one.
 */
package com.manager.explorer.ui.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardLauncher;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.PopPreferenceActivity;
import com.manager.explorer.pop.app.messagebox.MessageBox;
import com.manager.explorer.pop.app.messagebox.MessageBoxActivity;
import com.manager.explorer.pop.app.messagebox.MessageBoxEntry;
import com.manager.explorer.pop.app.messagebox.ModuleRegistry;
import com.manager.explorer.pop.app.premium.newui.NewPremiumActivity;
import com.manager.explorer.pop.esclasses.ThemeResources;
import com.manager.explorer.pop.utils.FeatureChecker;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.adapter.ListAdapter_NewNavi;
import com.manager.explorer.ui.adapter.NaviItem;
import com.manager.explorer.ui.preference.TabletSettingsActivity;
import com.manager.explorer.ui.theme.ThemeActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.BadgeView;
import com.manager.explorer.ui.view.NaviListView;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

import controlfile.BluetoothHelper;
import controlfile.CmsDataLoader;
import controlfile.CmsResult;
import controlfile.CmsResultListener;
import controlfile.DataChangeListener;
import controlfile.EncodedKeys;
import controlfile.PremiumManager;

import java.util.List;

/**
 * 左侧导航面板。
 * 持有 NaviListView、ListAdapter_NewNavi 与列表头，并处理导航项的点击。
 */
public class NaviPanel {

    private Context context;

    private ThemeManager themeManager;

    private NaviListView naviList;

    /**
     * The start drawer's content view; it must contain R.id.listview and receives the custom-theme
     * background.
     */
    private View rootView;

    /**
     * Recreated on each setupList run, so getAdapter returns the latest one.
     */
    private ListAdapter_NewNavi naviAdapter;

    public NaviPanel(Context context, View rootView) {
        this.rootView = rootView;
        this.context = context;
        themeManager = ThemeManager.getInstance();
        setupList();
    }

    /**
     * Can run more than once through settingsListener. The header is added only when the list has
     * none, so a rerun keeps the first header, while the handler, adapter, theme background and
     * expansion restore are redone.
     */
    private void setupList() {
        final NaviPanel that = this;
        final FileExplorerActivity activity = (FileExplorerActivity) context;
        final NaviListView listView = (NaviListView) rootView.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        naviList = listView;
        naviList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The no-argument Handler binds to the current thread's Looper, so setupList must run on a
        // thread that has one, such as the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 is the group position and arg2 the child position within it.
                int what = msg.what;
                final int group = msg.arg1;
                final int child = msg.arg2;
                if (what == 104) {
                    // 抽屉关闭后执行子项的点击动作
                    ListAdapter_NewNavi ada = (ListAdapter_NewNavi) listView.getExpandableListAdapter();
                    final NaviItem item = ada.getNaviItem(group, child);
                    if (item == null) {
                        return;
                    }
                    View.OnClickListener clickListener = item.clickListener;
                    if (msg.obj != null) {
                        // msg.obj 可覆盖子项自带的点击监听
                        clickListener = (View.OnClickListener) msg.obj;
                    }
                    // The chosen listener is called with a null View, so listeners sent this way
                    // must not use their argument.
                    if (clickListener != null) {
                        final View.OnClickListener listener = clickListener;
                        that.runAfterDrawerClosed(new DrawerController.DrawerCloseListener() {
                            @Override
                            public void onClose(View handledItem) {
                                listener.onClick(null);
                            }
                        });
                    }
                } else if (what == 105) {
                    // Unlike 101, 102 and 104, this runs at once without waiting for the drawer to
                    // close.
                    that.openNaviTarget();
                } else if (what == 103) {
                    // 切换分组的展开状态，展开时收起其他分组
                    boolean b = !listView.isGroupExpanded(group);
                    // Example with three groups where only group 0 is open: tapping group 1 gives
                    // b = true, so group 1 expands and group 0 collapses. Tapping group 1 again
                    // gives b = false, so only group 1 collapses and the others are left as they
                    // are.
                    for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                        if (i == group) {
                            if (b) {
                                listView.expandGroup(group);
                            } else {
                                listView.collapseGroup(group);
                            }
                        } else if (listView.isGroupExpanded(i)) {
                            if (b) {
                                listView.collapseGroup(i);
                            }
                        }
                    }
                    listView.refreshGroups();
                } else if (what == 102) {
                    // 抽屉关闭后打开子项对应的路径
                    ListAdapter_NewNavi lv = (ListAdapter_NewNavi) listView.getExpandableListAdapter();
                    final NaviItem item = lv.getNaviItem(group, child);
                    if (item == null) {
                        return;
                    }
                    // Resolution order inside the callback: virtual, then network, then service
                    // paths, then existing filesystem entries, then the home-page marker, else an
                    // invalid-path toast.
                    that.runAfterDrawerClosed(new DrawerController.DrawerCloseListener() {
                        @Override
                        public void onClose(View handledItem) {
                            try {
                                String path = item.getPath();
                                // The "#home#" marker is swapped for the configured home path
                                // before any check.
                                if ("#home#".equals(item.getPath())) {
                                    AppSettings as = AppSettings.getInstance();
                                    path = as.getHomePath(AppInfo.oem);
                                }
                                if (PathUtils.isVirtualPath(path)) {
                                    activity.openPath(path);
                                } else if (PathUtils.isNetworkPath(path)) {
                                    // These network paths open directly; other network schemes
                                    // first have their prefix rewritten to a mounted location.
                                    if (path.startsWith("pcs://")) {
                                        activity.openPath(path);
                                    } else {
                                        List<FileItem> fo = FileSystem.getInstance().getEntries(PathUtils.getScheme(path));
                                        if (fo != null) {
                                            for (int i = 0; i < fo.size(); i++) {
                                                // The first entry whose prefix matches wins.
                                                // Example: if an entry's path prefix is a leading
                                                // part of the tapped path, that prefix is replaced
                                                // by the entry's mount path and the loop stops.
                                                if (path.startsWith(PathUtils.getPathPrefix(fo.get(i).getPath()))) {
                                                    path = PathUtils.replacePrefix(path, PathUtils.getMountPath(fo.get(i).getPath()));
                                                    break;
                                                }
                                            }
                                        }
                                        if (FileSystem.getInstance(activity).isDirectory(path)) {
                                            activity.openPath(path);
                                        } else {
                                            activity.openFile((String) null, path);
                                        }
                                        if ("bt://".equals(path)) {
                                            BluetoothHelper.getInstance().onBrowse();
                                        }
                                    }
                                } else if (PathUtils.isServicePath(path)) {
                                    activity.openPath(path);
                                } else if (FileSystem.getInstance(activity).exists(path)) {
                                    // Category, library, search and collection paths open as
                                    // folders even when isDirectory is false; any other existing
                                    // entry opens as a file.
                                    if (FileSystem.getInstance(activity).isDirectory(path)
                                            || PathUtils.isCategoryPath(path)
                                            || PathUtils.isLibraryPath(path)
                                            || PathUtils.isSearchPath(path)
                                            || PathUtils.isCollectionPath(path)) {
                                        activity.openPath(path);
                                    } else {
                                        activity.openFile((String) null, path);
                                    }
                                } else if ("#home_page#".equals(path)) {
                                    activity.openPath(path);
                                } else {
                                    activity.showToastResource(R.string.message_invalid_path);
                                }
                            } catch (FileSystemException e) {
                                e.printStackTrace();
                                activity.showToastResource(R.string.message_invalid_path);
                            }
                        }
                    });
                } else if (what == 101) {
                    ListAdapter_NewNavi lv = (ListAdapter_NewNavi) listView.getExpandableListAdapter();
                    final NaviItem item = lv.getNaviItem(group, child);
                    if (item == null) {
                        return;
                    }
                    // Unlike 102, this opens the normalized path directly with no existence or
                    // type checks.
                    that.runAfterDrawerClosed(new DrawerController.DrawerCloseListener() {
                        @Override
                        public void onClose(View handledItem) {
                            String path = item.getPath();
                            if ("#home#".equals(item.getPath())) {
                                AppSettings as = AppSettings.getInstance();
                                path = as.getHomePath(AppInfo.oem);
                            }
                            activity.openPath(PathUtils.normalizePath(path));
                        }
                    });
                }

            }
        };
        // The adapter posts taps to the handler above, so item clicks reach it as messages rather
        // than direct calls.
        naviAdapter = new ListAdapter_NewNavi(context, handler);
        // Guards against stacking a second header when setupList reruns after a premium change.
        if (listView.getHeaderViewsCount() == 0) {
            View listHeader = createHeader();
            listView.addHeaderView(listHeader);
            // 列表头不获取焦点
            listHeader.setFocusable(false);
        }
        listView.setAdapter(naviAdapter);
        listView.setItemsCanFocus(true);
        // Sets a themed color first, then tries a themed drawable with the same entry name as
        // left_drawer_bg; if that lookup throws NotFoundException the color stays.
        if (themeManager.isCurrentThemeCustom()) {
            rootView.setBackgroundColor(themeManager.getColor2(R.color.left_navi_bg_color));
            try {
                String bgName = rootView.getResources().getResourceEntryName(R.drawable.left_drawer_bg);
                rootView.setBackgroundDrawable(themeManager.getDrawableByName(bgName));
            } catch (Resources.NotFoundException ex) {
            }
        }

        // 恢复分组的展开状态，最后一组默认展开
        SharedPreferences sp = naviAdapter.getPreferences();
        for (int i = 0; i < naviAdapter.getGroupCount(); i++) {
            // Keys are "group0", "group1" and so on. With four groups, group 3 expands unless its
            // key is stored as false, while groups 0 to 2 expand only if stored as true.
            if (i == naviAdapter.getGroupCount() - 1) {
                if (sp.getBoolean("" + GROUP + i, true)) {
                    listView.expandGroup(i);
                }
            } else {
                if (sp.getBoolean("" + GROUP + i, false)) {
                    listView.expandGroup(i);
                }
            }
        }
        // The same settingsListener is passed again on each setupList run; release removes it.
        PremiumManager.getInstance().addPurchaseListener(settingsListener);
    }

    public ListAdapter_NewNavi getAdapter() {
        return naviAdapter;
    }

    public void openNaviTarget() {
        ((FileExplorerActivity) context).showNaviTarget();
    }

    public void runAfterDrawerClosed(DrawerController.DrawerCloseListener listener) {
        ((FileExplorerActivity) context).runAfterDrawerClosed(listener);
    }

    /**
     * Any premium change rebuilds the list; both callback arguments are ignored.
     */
    private DataChangeListener settingsListener = new DataChangeListener() {
        @Override
        public void onPremiumChanged(boolean close, boolean isfinish) {
            NaviPanel.this.setupList();
        }
    };

    /**
     * Calls prepareToLeave on the activity, then starts phone or tablet settings in a new task
     * depending on isPhone.
     */
    public static void openSettings(FileExplorerActivity activity) {
        activity.prepareToLeave();
        Intent intent = null;
        if (isPhone(activity)) {
            intent = new Intent(activity, PopPreferenceActivity.class);
        } else {
            intent = new Intent(activity, TabletSettingsActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openTheme(FileExplorerActivity activity) {
        if (activity == null) {
            return;
        }
        activity.prepareToLeave();
        // isUserAMonkey reports an automated monkey test run; in that case the theme screen is not
        // started.
        if (!ActivityManager.isUserAMonkey()) {
            Intent intent = new Intent(activity, ThemeActivity.class);
            activity.startActivityForResult(intent, 4128);
        }
    }

    /**
     * The context argument is not read; the answer depends only on the API level being below 11 or
     * tablet support being off.
     */
    public static boolean isPhone(Context context) {
        return Build.VERSION.SDK_INT < 11 || !ThemeResources.supportsTablet;
    }

    /**
     * Falls back to the root view when the list has not been found.
     */
    public View getAnchorView() {
        return naviList != null ? naviList : rootView;
    }

    /**
     * Undoes the registrations made in setupList and createHeader; the adapter is refreshed as
     * part of teardown.
     */
    public void release() {
        PremiumManager.getInstance().removePurchaseListener(settingsListener);
        if (naviAdapter != null) {
            naviAdapter.refresh();
        }
        if (messageBoxRegistration != null) {
            messageBoxRegistration.removeListener(messageListener);
        }
    }

    /**
     * Prefix of the preference keys that store each group's expanded state.
     */
    private static final String GROUP = "group";


    private LinearLayout headerLayout;
    private LinearLayout iconLayout;
    private View targetLayout;
    private View premiumHintLayout;

    /**
     * Looked up by key in createHeader; may be null, in which case no message listener is
     * registered or removed.
     */
    CmsDataLoader messageBoxRegistration;
    private BadgeView badgeView;

    /**
     * The header is inflated with naviList as parent only for layout params and is not attached;
     * the caller adds it as a list header. The badge starts at zero before the message box is
     * bound.
     */
    private View createHeader() {
        //初始化列表标头
        View listHeader = LayoutInflater.from(context).inflate(R.layout.list_navi_header, naviList, false);
        headerLayout = (LinearLayout) listHeader.findViewById(R.id.header_layout);
        Drawable d = ThemeManager.getInstance().getDrawable2(R.drawable.image_menu);
        headerLayout.setBackgroundDrawable(d);
        iconLayout = (LinearLayout) listHeader.findViewById(R.id.list_navi_header_lin_icon);
        targetLayout = listHeader.findViewById(R.id.target_layout);
        badgeView = (BadgeView) listHeader.findViewById(R.id.badge_tv);
        badgeView.setBadgeCount(0);
        // bindMessageBox looks up the same key again, casting the result to MessageBox.
        messageBoxRegistration = ModuleRegistry.getInstance().getHandler(EncodedKeys.encodedKey01);
        if (messageBoxRegistration != null) {
            messageBoxRegistration.addListener(messageListener);
        }
        bindMessageBox();

        // 导航头部的 YouTube、Facebook 入口。
        View likeYoutubeLayout = listHeader.findViewById(R.id.youtube_like_view);
        likeYoutubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardLauncher.openYoutubeChannel(NaviPanel.this.context, "YOUR_YOUTUBE_CHANNEL_ID");
                StatisticsManager.getInstance().logEvent("nlkc", "ytbl");
            }
        });
        View likeFBLayout = listHeader.findViewById(R.id.facebook_like_view);
        likeFBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardLauncher.openFacebookPage(NaviPanel.this.context, "YOUR_FACEBOOK_PAGE_ID");
                StatisticsManager.getInstance().logEvent("nlkc", "fcbl");
            }
        });
        // Both social entries are shown or hidden together.
        if (FeatureChecker.shouldHideSocialLinks()) {
            likeYoutubeLayout.setVisibility(View.GONE);
            likeFBLayout.setVisibility(View.GONE);
        } else {
            likeYoutubeLayout.setVisibility(View.VISIBLE);
            likeFBLayout.setVisibility(View.VISIBLE);
        }


        bindPremiumHint(listHeader);


        return listHeader;
    }


    /**
     * A visible badge increments the current count by one per call; hidden resets it to zero.
     * Example: unread messages at bind give 1, then two onNewMessage calls give 3.
     */
    private void updateBadge(boolean badgeVisible, String title) {
        if (badgeVisible) {
            int count = badgeView.getBadgeCount().intValue();
            count++;
            badgeView.setBadgeCount(count);
        } else {
            badgeView.setBadgeCount(0);
        }
    }

    /**
     * Runs from createHeader and again when messageListener gets its first result, each time
     * pulling messages, recounting unread and setting a new listener.
     */
    private void bindMessageBox() {

        //设置图标布局为可见的。
        iconLayout.setVisibility(View.VISIBLE);
        MessageBoxEntry.onShown();
        final MessageBox messageBox = (MessageBox) ModuleRegistry.getInstance().getHandler(EncodedKeys.encodedKey01);
        if (messageBox != null) {
            //拉消息
            messageBox.pullMessages();
            //设置红点是否展示
            if (messageBox.hasUnread()) {
                updateBadge(true, messageBox.getLatestTitle());
            }
            messageBox.setListener(new MessageBox.Listener() {

                @Override
                public void onNewMessage(String title) {
                    updateBadge(true, title);
                }

                @Override
                public void onReadAll(boolean readAll) {
                    if (readAll) {
                        updateBadge(false, "");
                    }
                }
            });
        }
        // The click handler reports whether the badge view is visible, not its count, then resets
        // the badge and opens the message screen.
        targetLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean showBadge = true;
                if (messageBox != null) {
                    if (badgeView.getVisibility() == View.VISIBLE) {
                        showBadge = true;
                    } else {
                        showBadge = false;
                    }
                    messageBox.onEntryClicked(showBadge);
                }

                if (NaviPanel.this.context != null) {
                    badgeView.setBadgeCount(0);
                    MessageBoxActivity.open((Activity) NaviPanel.this.context);
                    MessageBoxEntry.onClicked();
                }
            }
        });
    }


    /**
     * Custom themes get a normal/pressed background merged from theme colors; the default theme
     * uses the stock selector resource.
     */
    private void bindPremiumHint(View listHeader) {
        premiumHintLayout = listHeader.findViewById(R.id.premium_hint_layout);
        ColorDrawable normalClr = new ColorDrawable(ThemeManager.getInstance()
                .getColor2(R.color.left_navi_group_color_normal));

        ColorDrawable pressClr = new ColorDrawable(ThemeManager.getInstance()
                .getColor2(R.color.left_navi_group_color_pressed));
        //将常态色与按下色合成为一个背景选择器
        Drawable sd = ThemeManager.getInstance().mergeDrawables(normalClr, pressClr);

        if (ThemeManager.getInstance().isCurrentThemeCustom()) {
            //自定义主题下使用合成的背景
            premiumHintLayout.setBackgroundDrawable(sd);
        } else {
            //默认主题下使用自带的背景选择器
            premiumHintLayout.setBackgroundResource(R.drawable.access_tab_bg_selector);
        }
        //设置专业版提示的文字颜色
        TextView hintTitle = (TextView) listHeader.findViewById(R.id.hint_title);
        hintTitle.setTextColor(ThemeManager.getInstance().getColor2(R.color.left_navi_txt_color_bcc));
        ImageView imgArrow = (ImageView) listHeader.findViewById(R.id.vip_img);
        if (imgArrow != null) {
            imgArrow.setImageResource(R.drawable.icon_left_nav_vip);
        }
        premiumHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPremiumActivity.start(NaviPanel.this.context, 3, "left_Nav", TraceRoute.create("LeftNavi"));
            }
        });
        // Sets the initial visibility; DrawerController calls refreshPremiumVisibility again each
        // time the start drawer opens.
        refreshPremiumVisibility();
    }

    /**
     * Shown only while in-app purchase is available. premiumHintLayout is set in bindPremiumHint,
     * so this must not run before the header is created.
     */
    public void refreshPremiumVisibility() {
        if (!PremiumManager.getInstance().isIapAvailable()) {
            premiumHintLayout.setVisibility(View.GONE);
        } else {
            premiumHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives results forwarded by DrawerController and does nothing with them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Null results are ignored. On the first non-null result the listener unregisters itself, so
     * the message box is rebound only once.
     */
    private final CmsResultListener messageListener = new CmsResultListener() {

        @Override
        public void onResult(CmsResult msgInfo) {
            if (msgInfo == null)
                return;
            messageBoxRegistration.removeListener(this);
            bindMessageBox();
        }

    };
}
