/*
 * Shows the file-transfer page: a home view with send and receive buttons over a grouped,
 * collapsible history of transfer records, and a category view that lists one record type as a
 * grid or a list. onItemSelected chooses the view from the selected item's path. loadHistory and
 * loadFilesByType read records on a new thread, store the result in a field, then post message 2
 * or 3 to uiHandler, which hands the data to the adapters on the handler's thread. Every history
 * item carries selectionListener, which fills selectedFiles and selectedItems and reports them to
 * FileExplorerActivity; hiding the page clears all of it. The static savedWifiConfig keeps the
 * network dropped before sending, so restoreWifiConfig can reconnect to it.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppPreferences;
import com.manager.explorer.pop.TransferConfig;
import com.manager.explorer.pop.app.filetransfer.ApkShareActivity;
import com.manager.explorer.pop.app.filetransfer.FileTransferReceiveActivity;
import com.manager.explorer.pop.app.filetransfer.FileTransferSendActivity;
import com.manager.explorer.pop.app.filetransfer.TransferFileSelectActivity;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.esclasses.ESHorizontalScrollView;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.addressbar.AdvancedAddressBar;
import com.manager.explorer.ui.addressbar.style.AddressBarStyle;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.topclassify.ClassifyFileItem;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.util.WifiUtils;
import com.manager.fs.FileSystemException;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;

import controlfile.Analytics;
import controlfile.AddressPathResolver;
import controlfile.CombinedHeaderAdapter;
import controlfile.ClassifyAdapter;
import controlfile.FileItem2;
import controlfile.PageHost;
import controlfile.RecordInfo;
import controlfile.SelectableAdapter2;
import controlfile.TransferHistoryAdapter;
import controlfile.TransferRecordManager;
import controlfile.RateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * initViews must run before onItemSelected, because onItemSelected uses the views, adapters and
 * handler that initViews creates.
 */
public class FileTransferPage extends ExplorerPage {

    // 处理数据库查询的Handler
    private Handler uiHandler;

    /**
     * Static, so it is shared by every instance. It turns true on the first selection and is reset
     * in initViews and when the page is hidden.
     */
    public static boolean selectionMode;

    // 发送前保存的WiFi配置，用于之后恢复wifi设置
    public static WifiConfiguration savedWifiConfig;
    private LinearLayout progressLayout;
    private LinearLayout scrollTopArrow;
    /**
     * Shown instead of the history list when TransferConfig reports that history is not available.
     */
    private LinearLayout tipLayout;

    // 首页transfer列表
    private RecyclerView transferRecycler;
    /**
     * Outer adapter around historyAdapter (set in initViews), so any change in the groups must be
     * notified on this adapter to reach the screen.
     */
    private CombinedHeaderAdapter transferAdapter;

    // Transfer列表分组历史记录
    private TransferHistoryAdapter historyAdapter;
    /**
     * Replaced as a whole by the loader thread; the LinkedHashMap keeps the record manager's group
     * order. It stays null until the first load ends.
     */
    private Map<HistoryGroup, List<FileItem2>> historyGroups;

    private Button sendButton;
    private Button receiveButton;
    private TextView noEsText;

    // 分类页
    private View homeView;
    private View classifyView;
    private RecyclerView classifyRecycler;
    private GridLayoutManager classifyLayoutManager;
    private AdvancedAddressBar addressBar;
    /**
     * Items of the open category from the last loadFilesByType run; the handler reads them when
     * message 3 arrives.
     */
    private List<FileItem2> historyItems;
    private ClassifyAdapter classifyAdapter;

    /**
     * Type of the open ClassifyFileItem. It stays 0 (the int default) until a category is opened,
     * and the change listener uses 0 to skip reloading a category.
     */
    private int currentType;
    // The path shown: the send root or a category.
    private String currentFile;

    /**
     * Read and cleared by onResume, which then scrolls the history list.
     */
    public boolean scrollToTopPending;

    public FileTransferPage(Activity context, PageHost host, ExplorerPage.ExplorerOptions options) {
        super(context, host, options);
    }

    @Override
    protected void initViews() {
        // Created in initViews, so it delivers on the thread that calls initViews; the loader
        // threads only post to it and never touch views themselves.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 2 comes from loadHistory; its obj is the per-type count map from
                // loadTransferCounts.
                if(msg.what == 2) {
                    // 显示历史记录，隐藏空布局
                    if(historyGroups != null) {
                        // With no groups only the arrow is hidden; tipLayout and the list keep the
                        // visibility that onItemSelected gave them.
                        if(historyGroups.isEmpty()) {
                            scrollTopArrow.setVisibility(View.GONE);
                        } else {
                            tipLayout.setVisibility(View.GONE);
                            transferRecycler.setVisibility(View.VISIBLE);
                        }

                        if(msg.obj != null) {
                            Map<Integer, Integer> ans = (Map<Integer, Integer>) msg.obj;
                            transferAdapter.updateCounts(ans);
                        }

                        // Only group 0 is marked open, matching the expanded flag that loadHistory
                        // sets on its first group.
                        SparseBooleanArray openGroupBooleanArray = new SparseBooleanArray(historyGroups.size());
                        openGroupBooleanArray.put(0, true);
                        historyAdapter.setData(historyGroups, openGroupBooleanArray);
                        transferAdapter.notifyDataSetChanged();
                    }

                    // 隐藏Progress布局
                    progressLayout.setVisibility(View.GONE);
                } else if(msg.what == 3) {
                    // Message 3 comes from loadFilesByType. classifyAdapter is null after
                    // navigateUp, so a result that arrives late is dropped.
                    if(historyItems != null && classifyAdapter != null) {
                        classifyAdapter.setItems(historyItems);
                    }
                }
            }
        };

        selectedFiles = new ArrayList<>();
        selectedItems = new ArrayList<>();

        selectionMode = false;
        // Given to each FileItem2 as iconBadge, so toggles in either list come here. The two lists
        // are kept in step: selectedFiles is reported to the activity, and selectedItems locates
        // history rows for removeSelectedItems.
        selectionListener = new SelectionListener() {
            @Override
            public void onSelectionChanged(FileItem file, boolean selected, SelectableAdapter2.HistorySelectListener item) {
                if(selected) {
                    // 在进入选择模式
                    selectedFiles.add(file);
                    selectedItems.add(item);
                } else {
                    selectedFiles.remove(file);
                    selectedItems.remove(item);
                }

                // Only the change from no selection to some selection switches the activity into
                // selection mode; clearing selectionMode is left to onUserVisibleChanged.
                if(selectedFiles.size() > 0 && !selectionMode) {
                    selectionMode = true;
                    ((FileExplorerActivity) context).enterSelectionMode();
                }

                ((FileExplorerActivity) context).selectionObserver.onChanged(new ArrayList<FileItem>(selectedFiles));
            }
        };

        // Any change in the records reloads the history and, when a category is open (currentType
        // not 0), that category. The work is passed to StringUtils.postToMain.
        TransferRecordManager.getInstance().setListener(new TransferRecordManager.OnChangeListener() {
            @Override
            public void onChanged() {
                StringUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        loadHistory();
                        if(currentType != 0 && classifyAdapter != null) {
                            loadFilesByType(currentType);
                        }
                    }
                });
            }
        });

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        // 回到顶部箭头
        scrollTopArrow = (LinearLayout) findViewById(R.id.file_transfer_lin_arrow);
        // Tapping the arrow jumps the history list back to its first row.
        scrollTopArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transferRecycler.scrollToPosition(0);
            }
        });

        tipLayout = (LinearLayout) findViewById(R.id.file_transfer_lin_tip);
        transferRecycler = (RecyclerView) findViewById(R.id.file_transfer_recyclerview);

        transferAdapter = new CombinedHeaderAdapter(context);

        // Starts with no data; the handler supplies the groups with setData after loadHistory
        // finishes.
        historyAdapter = new TransferHistoryAdapter(context, null);
        historyAdapter.setEditMode(false);

        transferAdapter.setWrappedAdapter(historyAdapter);

        transferRecycler.setLayoutManager(new WrapContentLinearLayoutManager(context));
        // Nested scrolling is turned off for this list.
        transferRecycler.setNestedScrollingEnabled(false);
        transferRecycler.setAdapter(transferAdapter);
        transferRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The arrow shows once the first visible row is past position 0, e.g. row 3 shows
                // it, and it hides again at row 0.
                LinearLayoutManager layoutManager = (LinearLayoutManager) transferRecycler.getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();
                if(position > 0) {
                    // show arrow
                    scrollTopArrow.setVisibility(View.VISIBLE);
                } else {
                    scrollTopArrow.setVisibility(View.GONE);
                }
            }
        });

        historyAdapter.setOnItemClickListener(new SelectableAdapter2.ItemClickListener<HistoryGroup, FileItem2>() {
            @Override
            public void onGroupClick(int position, SelectableAdapter2.GroupInfo groupInfo, HistoryGroup group) {

            }

            // Opens a history entry. A missing file shows a toast and stops; a FileSystemException
            // is only printed, and the entry is then opened anyway.
            @Override
            public void onChildClick(int position, SelectableAdapter2.HistorySelectListener infoWrapper, FileItem2 file) {
                // 打开当前文件
                Analytics.getInstance().logEvent("sender", "history", true);
                if(FileExplorerActivity.getInstance() != null) {
                    try {
                        boolean exists = file.exists();
                        if(!exists) {
                            ToastHelper.show(context, R.string.sender_file_not_exist, Toast.LENGTH_SHORT);
                            return;
                        }
                    } catch (FileSystemException e) {
                        e.printStackTrace();
                    }
                    String path = file.getPath();
                    // Folders open in the explorer with openPath; other files go to openFile with
                    // their name and path.
                    if (file.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openPath(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(file.getName(), path);
                    }
                }
            }
        });

        // Expanding or collapsing a group changes the number of rows, so the outer adapter must
        // redraw each time.
        historyAdapter.setDataObserver(new SelectableAdapter2.DataObserver() {
            @Override
            public void onGroupExpanded(int position) {
                transferAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupCollapsed(int position) {
                transferAdapter.notifyDataSetChanged();
            }
        });

        sendButton = (Button) findViewById(R.id.btn_send);
        receiveButton = (Button) findViewById(R.id.btn_receive);

        noEsText = (TextView) findViewById(R.id.tv_no_install_es);
        // Underlines the text so it looks like a link to ApkShareActivity.
        noEsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noEsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("sender", "noES", true);
                Intent intent = new Intent(context, ApkShareActivity.class);
                context.startActivity(intent);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("sender", "send", true);
                // A connected Wi-Fi network is saved and dropped before file selection opens;
                // restoreWifiConfig reconnects it later.
                if(WifiUtils.isConnected()) {
                    savedWifiConfig = WifiUtils.getCurrentConfig();
                    WifiUtils.disconnect();
                }
                Intent intent = new Intent(context, TransferFileSelectActivity.class);
                context.startActivity(intent);
            }
        });

        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("sender", "receive", true);
                Intent intent = new Intent(context, FileTransferReceiveActivity.class);
                context.startActivity(intent);
            }
        });

        homeView = findViewById(R.id.file_send_home_view);
        classifyView = findViewById(R.id.file_send_classify_view);
        classifyRecycler = (RecyclerView) findViewById(R.id.recyclerview_classify);
        classifyLayoutManager = createLayoutManager();
        classifyRecycler.setLayoutManager(classifyLayoutManager);

        addressBar = (AdvancedAddressBar) findViewById(R.id.address_bar);

        // Must run before showEmptyView, which does nothing while the empty views are null.
        initEmptyView();

        // 判断是够需要启动发送服务
        checkSendService();
    }

    /**
     * Starts the send service without UI, unless the preference says it was already started.
     */
    private void checkSendService() {
        if(!AppPreferences.getInstance().isSendServiceStarted()) {
            // 开启发送服务
            FileTransferSendActivity.startSendService(getActivity(), false, null);
        }
    }

    /**
     * The send root shows the home view and history, and a ClassifyFileItem shows its category.
     * Any other item only hides the empty view and records currentFile.
     */
    @Override
    protected void onItemSelected(FileItem selectedFile, TypedMap extras) {
        hideEmptyView();
        FileExplorerActivity.getInstance().refreshTitleBar();
        currentFile = selectedFile.getPath();
        if(PathUtils.isFileSendRoot(selectedFile.getPath())) {
            showHomeView();

            // When history is available, the list is loaded; otherwise the list, arrow and
            // progress are hidden and tipLayout is shown.
            if(TransferConfig.getInstance().isHistoryAvailable()) {
                // 加载历史记录
                tipLayout.setVisibility(View.GONE);
                loadHistory();

                // 显示Progress布局
                if(DeviceUtil.shouldShowProgress(context)) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // 隐藏recycleview，显示加载数据的布局
                transferRecycler.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                scrollTopArrow.setVisibility(View.GONE);

                progressLayout.setVisibility(View.GONE);
            }
        } else if(selectedFile instanceof ClassifyFileItem) {
            showClassifyView();
            ClassifyFileItem classifyFile = (ClassifyFileItem) selectedFile;
            currentType = classifyFile.getType();
            // 加载分类列表
            classifyAdapter = new ClassifyAdapter(context);
            classifyRecycler.setAdapter(classifyAdapter);

            // 增加观察者
            classifyAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if(classifyAdapter.getItemCount() == 0) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            });
            classifyAdapter.setViewType(classifyFile.getType());

            // The span is set before loading starts, so items are laid out with the right column
            // count.
            updateSpanCount(currentType);

            loadFilesByType(classifyFile.getType());
            updateAddressBar(selectedFile.getPath());
        }
    }

    protected void onRelease() {

    }

    /**
     * Releases the shared record manager when the page is detached and gives RateHelper its sender
     * hook.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        TransferRecordManager.getInstance().release();
        RateHelper.onSenderDialog(context);
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {

    }

    @Override
    public String getPagePath() {
        return "filesend://";
    }

    /**
     * Created on first request and reused afterwards.
     */
    @Override
    public FileItem getSource() {
        if(sourceFile == null) {
            sourceFile = new FilePath("filesend://");
        }

        return sourceFile;
    }

    /**
     * Only category views use the grid, so the span is recomputed only when currentFile is not the
     * send root.
     */
    @Override
    public void onPageSwitch(int state) {
        if(currentFile != null && !PathUtils.isFileSendRoot(currentFile)) {
            updateSpanCount(currentType);
        }
    }

    /**
     * Sets the grid's column count for a category type. Types 1 and 5 use the physical width on
     * phones, types 3 and 4 get one column, type 2 fits square-ish cells to the screen, and any
     * other type leaves the span as it was.
     */
    private void updateSpanCount(int type) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean isTablet = DeviceUtil.isTablet(context);
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int spanCount = 0;
        int itemWidth = 0;
        switch (type) {
            case 1:
            case 5:
                if(!isTablet) {
                    // 屏幕宽度换算为毫米
                    float mmDimen = ((float)dm.widthPixels / dm.densityDpi) * 25.4f;
                    if(isPortrait) {
                        if(mmDimen < 50) {
                            spanCount = 3;
                        } else if(mmDimen > 60) {
                            spanCount = 5;
                        } else {
                            spanCount = 4;
                        }
                    } else {
                        // One column per about 13 mm, rounded, e.g. 1920 px at 480 dpi is about
                        // 101.6 mm, so 8.3 rounds down to 8. That drops to 6, or to 7 on a special
                        // device.
                        spanCount = (int) (mmDimen/13 + 0.5f);
                        if(!ThemeManager.getInstance().isSpecialDevice()) {
                            spanCount -= 2;
                        } else {
                            spanCount = spanCount - 1;
                        }
                    }
                } else {
                    spanCount = 4;
                }

                classifyLayoutManager.setSpanCount(spanCount);
                break;
            case 3:
            case 4:
                classifyLayoutManager.setSpanCount(1);
                break;
            case 2:
                int[] res = {DeviceUtil.getScreenWidth(context), DeviceUtil.getScreenHeight(context)};
                // width is the shorter screen side and height the longer, whatever the
                // orientation.
                int width = Math.min(res[0], res[1]);
                int height = Math.max(res[0], res[1]);

                if(isPortrait || isTablet) {
                    spanCount = 4;
                    itemWidth = width / spanCount;
                } else {
                    // A landscape phone scales 4 columns by the aspect ratio, e.g. 1920/1080 × 4 ≈
                    // 7.1, giving 7 columns each 1920/7 = 274 px wide. In portrait, 1080/4 = 270
                    // px.
                    double ratio = (double)height / (double)width;
                    spanCount = (int) (ratio * 4);
                    itemWidth = height / spanCount;
                }

                // The item width is passed on only when an adapter exists; otherwise only the span
                // changes.
                if(classifyAdapter != null) {
                    classifyAdapter.setItemWidth(itemWidth);
                }
                classifyLayoutManager.setSpanCount(spanCount);
                break;
        }
    }

    /**
     * A pending scroll smooth-scrolls the outer list to position 1, and only when the history has
     * rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(scrollToTopPending) {
            scrollToTopPending = false;
            if(historyAdapter != null && historyAdapter.getItemCount() > 0) {
                transferRecycler.smoothScrollToPosition(1);
            }
        }
    }

    /**
     * Rebinds both lists so their items pick up the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        transferAdapter.notifyDataSetChanged();
        if(classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On hide, the selected flag is cleared on every history item and category item, along with
     * both selection lists. Both adapters redraw whether the page was hidden or shown.
     */
    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        if(!visible) {
            selectionMode = false;
            if(historyGroups != null && historyGroups.size() > 0) {
                Collection<List<FileItem2>> infos = historyGroups.values();
                for (List<FileItem2> infoList : infos) {
                    if(infoList != null && infoList.size() > 0) {
                        for (FileItem2 fileItem2 : infoList) {
                            fileItem2.selected = false;
                        }
                    }
                }
            }
            selectedFiles.clear();
            selectedItems.clear();

            if(historyItems != null) {
                for (FileItem2 fileItem2 : historyItems) {
                    fileItem2.selected = false;
                }
            }
        }
        transferAdapter.notifyDataSetChanged();
        if(classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<FileItem> getSelectedItems() {
        // Returns a copy, so callers can't change the page's own list.
        return new ArrayList<>(selectedFiles);
    }

    private List<FileItem> selectedFiles;
    private List<SelectableAdapter2.HistorySelectListener> selectedItems;

    /**
     * Builds the history groups on a new thread. Each group records its type and count and gets
     * one FileItem2 per record with a path; only the first group is expanded.
     */
    private void loadHistory() {
        new Thread() {
            @Override
            public void run() {
                Map<HistoryGroup, List<FileItem2>> ans = new LinkedHashMap<>();

                Map<String, List<RecordInfo>> results = TransferRecordManager.getInstance().getRecordsGrouped();
                if(results != null) {
                    Iterator<String> its = results.keySet().iterator();
                    int index = 0;
                    while (its.hasNext()) {
                        String key = its.next();

                        List<RecordInfo> records = results.get(key);
                        HistoryGroup group = new HistoryGroup();
                        group.count = records != null ? records.size() : 0;

                        // Every key must contain an underscore, and the text before the first one
                        // becomes typeName, e.g. "abc_def" gives "abc".
                        String typeStr = key.substring(0, key.indexOf("_"));
                        group.typeName = typeStr;
                        if(index == 0) {
                            group.expanded = true;
                        }

                        List<FileItem2> items = new ArrayList<>();
                        if(records != null) {
                            for (RecordInfo info : records) {
                                if(info != null) {
                                    // Records without a path are skipped. Unlike loadFilesByType,
                                    // this loop keeps files that no longer exist.
                                    if(info.path == null) {
                                        continue;
                                    }

                                    File file = new File(info.path);
                                    FileItem2 fileItem2 = new FileItem2(file);
                                    // Folders are flagged hidden and store their child count in
                                    // statusCode. If listFiles returns null, statusCode keeps its
                                    // default.
                                    if(file.isDirectory()) {
                                        fileItem2.hidden = true;
                                        if(file.listFiles() != null) {
                                            fileItem2.statusCode = file.listFiles().length;
                                        }
                                    }

                                    fileItem2.displayName = info.displayName;
                                    fileItem2.fileSize = info.fileSize;
                                    fileItem2.fileType = info.fileType;
                                    fileItem2.transferTime = info.transferTime;
                                    fileItem2.iconBadge = selectionListener;
                                    items.add(fileItem2);
                                }
                            }
                        }
                        ans.put(group, items);
                        index ++;
                    }
                }

                // Counts are read on the same thread, so one message carries both the groups and
                // the counts.
                Map<Integer, Integer> statuses = loadTransferCounts();

                // Set before sending, so the handler sees the new map when it handles message 2.
                historyGroups = ans;
                Message msg = new Message();
                msg.what = 2;
                msg.obj = statuses;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * For each of types 1 to 5, gives the time since which transfers count as new, and asks the
     * record manager for the counts.
     */
    private Map<Integer, Integer> loadTransferCounts() {
        Map<Integer, Long> filterTime = new HashMap<>();
        filterTime.put(1, getRecentTime(1));
        filterTime.put(2, getRecentTime(2));
        filterTime.put(3, getRecentTime(3));
        filterTime.put(4, getRecentTime(4));
        filterTime.put(5, getRecentTime(5));
        return TransferRecordManager.getInstance().countNewTransfers(filterTime);
    }

    /**
     * -1 means the type was never viewed, so the window falls back to 72 hours before now, that is
     * 259,200,000 ms earlier.
     */
    private long getRecentTime(int type) {
        long time = AppPreferences.getInstance().getLastViewTime(type);
        if(time == -1) {
            // 未记录时取72小时之前
            time = new Date().getTime() - (1000 * 60 * 60 * 72);
        }
        return time;
    }

    /**
     * Loads one type's records on a new thread. Records with no path, or whose file no longer
     * exists, are left out; folders get the same hidden flag and child count as in loadHistory.
     */
    private void loadFilesByType(final int type) {
        new Thread() {
            @Override
            public void run() {
                List<RecordInfo> results = TransferRecordManager.getInstance().getRecordsByType(type);
                List<FileItem2> items = new ArrayList<>();
                for (RecordInfo info : results) {
                    if(info.path == null) {
                        continue;
                    }
                    File file = new File(info.path);
                    if(!file.exists()) {
                        continue;
                    }
                    FileItem2 fileItem2 = new FileItem2(file);
                    if(file.isDirectory()) {
                        fileItem2.hidden = true;

                        if(file.listFiles() != null) {
                            fileItem2.statusCode = file.listFiles().length;
                        }
                    }

                    fileItem2.displayName = info.displayName;
                    fileItem2.fileSize = info.fileSize;
                    fileItem2.fileType = info.fileType;
                    fileItem2.transferTime = info.transferTime;
                    fileItem2.iconBadge = selectionListener;
                    items.add(fileItem2);
                }

                Message msg = new Message();
                msg.what = 3;
                // Set before the message is sent, so the handler reads this list.
                historyItems = items;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shows the history list in place of the tip.
     */
    public void showTransferList() {
        tipLayout.setVisibility(View.GONE);
        transferRecycler.setVisibility(View.VISIBLE);
    }

    public void setEditable(boolean editable) {

    }

    /**
     * In a category, each selected file is removed from classifyAdapter. At the root, each
     * selected row is removed from its history group and that group's count is lowered by one.
     */
    public void removeSelectedItems() {
        if(hasCurrentPath()) {
            if(selectedFiles != null) {
                for (FileItem selectedFile : selectedFiles) {
                    classifyAdapter.removeItem(selectedFile);
                }
            }
        } else {
            if(selectedItems != null) {
                SelectableAdapter2.GroupInfo current = null;
                int counter = 0;
                for (SelectableAdapter2.HistorySelectListener item : selectedItems) {
                    historyAdapter.removeChild(item);
                    Object o = historyAdapter.getGroup(item.group.position);
                    if(o != null && o instanceof HistoryGroup) {
                        ((HistoryGroup) o).count -= 1;
                    }

                    // While items belong to the first item's group, the group redraw is skipped
                    // unless the item is the last selected; after a different group appears, each
                    // item redraws its own group. The final notifyDataSetChanged refreshes the
                    // whole list in any case.
                    if (current == null)
                        current = item.group;

                    if (current == item.group) {
                        counter++;
                        if (counter != selectedItems.size())
                            continue;
                    }
                    historyAdapter.notifyItemChanged(item.group.position);
                    current = item.group;
                }
                transferAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void refreshAdapter() {
        transferAdapter.notifyDataSetChanged();
    }

    /**
     * Reconnects at most once: the saved config is cleared after use, so a second call does
     * nothing.
     */
    public static void restoreWifiConfig() {
        if(savedWifiConfig != null) {
            WifiUtils.connect(savedWifiConfig, true);
            savedWifiConfig = null;
        }
    }

    /**
     * Header data of one history group; removeSelectedItems lowers count when rows are removed.
     */
    public class HistoryGroup {
        public int count;
        public String typeName;
        public boolean expanded;
    }

    private void showHomeView() {
        homeView.setVisibility(View.VISIBLE);
        classifyView.setVisibility(View.GONE);
    }

    private void showClassifyView() {
        homeView.setVisibility(View.GONE);
        classifyView.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the address bar for the category view and fills it. AddressPathResolver fills list
     * with paths and temp with the labels shown for them, and the two lists line up by index.
     */
    public void updateAddressBar(String currentPath) {
        AddressBarStyle style = new AddressBarStyle();
        style.background = context.getResources().getDrawable(R.color.transparent);
        style.pressedBackground = context.getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        style.textColorRes = R.color.window_addressbar_text;
        style.showBorder = false;
        style.margin = 0;
        style.arrow = context.getResources().getDrawable(R.drawable.arrow_gray);
        addressBar.setDrawableRes(style);
        addressBar.setIsBroadMode(true);

        final ArrayList<String> list = new ArrayList<>();
        ArrayList<String> temp = new ArrayList<>();
        AddressPathResolver.resolve(context, currentPath, list, temp);
        final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) findViewById(R.id.file_transfer_address_scroll);
        // The scroll is posted so it runs after the bar has laid out its new segments, leaving the
        // last segment in view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //进行滚动
                scrollView.fullScroll(ESHorizontalScrollView.FOCUS_RIGHT);
            }
        });

        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View view, int position, int len) {
                // 回到标准路径
                if(position < len - 1) {
                    openPath(list.get(position));
                }
            }
        });
        String[] paths = temp.toArray(new String[temp.size()]);
        addressBar.setDisplayPaths(paths);
    }

    @Override
    public FileItem getCurrentItem() {
        return super.getCurrentItem();
    }

    /**
     * At the send root there is nothing above, so it returns null. In a category the adapter is
     * emptied and dropped, so a late message 3 is ignored, and the root is opened. Before any
     * selection, the base class decides.
     */
    @Override
    public FileItem navigateUp() {
        if(currentFile != null) {
            if(PathUtils.isFileSendRoot(currentFile)) {
                return null;
            }

            classifyAdapter.setItems(null);
            classifyAdapter = null;

            openPath("filesend://");

            return new FilePath("filesend://");
        } else {
            return super.navigateUp();
        }
    }

    /**
     * True only while a category is shown, not at the send root.
     */
    private boolean hasCurrentPath() {
        return currentFile != null && !PathUtils.isFileSendRoot(currentFile);
    }

    protected void initEmptyView() {
        emptyView = findViewById(android.R.id.empty);
        emptyImageView = (ImageView) findViewById(R.id.content_empty_iv);
    }

    /**
     * Picks the empty picture by currentType; type 5 and any other type fall back to none_folder.
     */
    @Override
    protected void showEmptyView() {
        if(emptyView != null && emptyImageView != null) {
            emptyView.setVisibility(View.VISIBLE);
            int res = R.drawable.none_folder;
            switch (currentType) {
                case 3:
                    res = R.drawable.none_music;
                    break;
                case 4:
                    res = R.drawable.none_video;
                    break;
                case 2:
                    res = R.drawable.none_image;
                    break;
                case 1:
                    res = R.drawable.none_app;
                    break;
            }
            emptyImageView.setImageResource(res);
        }
    }

    @Override
    protected void hideEmptyView() {
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.file_transfer_page;
    }

    /**
     * Set in initViews and given to every FileItem2 built by the two loaders.
     */
    private SelectionListener selectionListener;

    /**
     * Called by the history adapters when a row's selected state flips, with the row's file and
     * its group position data.
     */
    public interface SelectionListener {
        void onSelectionChanged(FileItem file, boolean selected, SelectableAdapter2.HistorySelectListener item);
    }
}
