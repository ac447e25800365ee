/*
 * Shows the activity log list and the filters and prompts around it, as one page of the explorer.
 * initViews finds the views, builds a LogListController and binds the filter bars. onItemSelected
 * clears the filters, sets ads and the top tip, and starts a load. After a load, the controller's
 * listener switches between progress, empty and list views, and may show a count toast or a
 * reminder dialog. The two filter dialogs each replace the stored selection, mark it changed, and
 * reload with filter mode 1 (file types) or 2 (apk sources); clearAllFilters returns to mode 0.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardAdapter;
import com.manager.explorer.biz.cards.cardfactory.CmsCardChangeListener;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.PopPreferenceActivity;
import com.manager.explorer.pop.app.log.AppProcessSource;
import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;
import com.manager.explorer.pop.app.log.LogFileTypeHelper;
import com.manager.explorer.pop.app.log.LogListController;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.floatingwindows.FloatSource;
import com.manager.explorer.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.manager.explorer.ui.navigation.NaviPanel;
import com.manager.explorer.ui.preference.TabletSettingsActivity;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.widget.ApkFromChooser;
import com.manager.explorer.widget.ApkReminderDialog;
import com.manager.explorer.widget.FileTypeChooseDialog;
import com.manager.explorer.widget.NewFileReminderDialog;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;

import controlfile.ArchiveHelper;
import controlfile.LandingSceneNotifier;
import controlfile.NewFileNotifier;
import controlfile.PageHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogPage extends ExplorerPage {
    /**
     * Where the page was opened from; onItemSelected and updateTopTip compare it with the float,
     * notification and other source keys to choose statistics events, the tip text and which tip
     * counter to update.
     */
    private String inputSource = null;
    private LinearLayout progressView;
    private TextView emptyView;
    private TextView toastView;
    private RecyclerView topTipText;
    /**
     * Owns the list data, selection and loading; the page holds no list data of its own.
     */
    private LogListController logController;
    private LinearLayout fileTypeContent;
    private LinearLayout apkFromContent;
    private ImageView fileTypeArrow;
    private ImageView apkFromArrow;
    private TextView fileTypeLabel;
    private TextView apkFromLabel;
    private String fileTypeName;
    private String apkFromName;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Current file-type filter as handed to the controller; it is replaced by each dialog
     * selection and by clearAllFilters, and its emptiness decides whether the file-type reminder
     * is considered after a load.
     */
    private HashMap<Integer, Integer> selectedFileTypes = new HashMap<>();
    private List<LogChooseFileTypeItem> fileTypeItems =
            LogFileTypeHelper.createDefaultItems(context);
    /**
     * Set by a dialog selection and cleared once its reminder is shown, by onReset or by
     * clearAllFilters, so each new selection gives at most one reminder.
     */
    private boolean fileTypeChanged;
    private boolean apkChanged;
    private FileTypeChooseDialog fileTypeDialog;
    private ApkFromChooser apkFromDialog;
    private ArrayList<LogChooseFileTypeItem> selectedApkFrom
            = new ArrayList<>();
    private ArrayList<LogChooseFileTypeItem> selectedApkType
            = new ArrayList<>();
    private ApkReminderDialog apkNewFileDialog;
    private NewFileReminderDialog newFileTypeDialog;
    /**
     * Passed to the apk source chooser so it opens in the state of the last selection; only a
     * selection sets it and clearAllFilters clears it.
     */
    private boolean apkFilterActive;
    private View topView;
    private TextView topTipView;
    private TextView analyzeButton;
    private Button closeButton;

    public LogPage(Activity context, PageHost host, ExplorerOptions options) {
        super(context, host, options);
    }

    public void setInputSource(String source) {
        inputSource = source;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.log_page;
    }

    @Override
    protected void initViews() {
        // Despite its name this field is the log RecyclerView that the controller fills.
        topTipText = (RecyclerView) findViewById(R.id.log_lst);
        emptyView = (TextView) findViewById(R.id.log_emp);
        progressView = (LinearLayout) findViewById(R.id.log_prg);
        fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.log_refresh_layout);
        toastView = (TextView) findViewById(R.id.log_toast);
        // Below API 14 the custom fast scroller is hidden and the native scrollbar is used;
        // otherwise the scroller follows list scrolling and starts invisible, with the native bar
        // turned off so only one scroller shows.
        if (fastScroller != null) {
            fastScroller.setRecyclerView(topTipText);
            if (Build.VERSION.SDK_INT < 14) {
                fastScroller.setVisibility(View.GONE);
                topTipText.setVerticalScrollBarEnabled(true);
            } else {
                topTipText.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                topTipText.setVerticalScrollBarEnabled(false);
            }
        }
        topView = findViewById(R.id.log_top);
        topTipView = (TextView) findViewById(R.id.tv_first);
        analyzeButton = (TextView) findViewById(R.id.btn_analyze);
        analyzeButton.setBackgroundResource(R.drawable.btn_60_02_selector);
        closeButton = (Button) findViewById(R.id.btn_close);
        analyzeButton.setText(R.string.log_top_txt_btn);
        // The action button marks the tip as closed for its source (float, or notification for any
        // other source) so updateTopTip never shows it again, then opens that source's settings.
        analyzeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FloatSource.INPUT_SOURCE.equals(inputSource)) {
                    AppSettings2.getInstance().setFloatTipClosed();
                } else {
                    AppSettings2.getInstance().setNotificationTipClosed();
                }
                topView.setVisibility(View.GONE);
                onTopTipClicked();
            }
        });
        // Same closing step as the action button, but without opening settings.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FloatSource.INPUT_SOURCE.equals(inputSource)) {
                    AppSettings2.getInstance().setFloatTipClosed();
                } else {
                    AppSettings2.getInstance().setNotificationTipClosed();
                }
                topView.setVisibility(View.GONE);
            }
        });
        // Must run before bindFilterViews and before any load, since the listeners and
        // clearAllFilters call the controller.
        initLogController();

        refreshLayout.setColorSchemeColors(
                context.getResources().getColor(R.color.es_blue));
        // A pull refresh drops loaded state and forces a full reload; the same reset, force reload
        // and load order is used after each filter change.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logController.reset();
                logController.setForceReload(true);
                logController.loadData(true);
            }
        });
        bindFilterViews();
    }

    private void initLogController() {
        logController = new LogListController(activity, topTipText);
        logController.setListener(new LogListController.LogListListener() {
            @Override
            public void onLoadStart(boolean showRefreshing) {
                if (!showRefreshing) {
                    progressView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                topTipText.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFinished(int itemCount, int newApkCount) {
                // Ends the pull spinner whatever started the load.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The toast appears only when the count is above 0, with the plural text for that
                // count, for example 3 new apks.
                if (newApkCount > 0) {
                    toastView.setText(context.getResources()
                            .getQuantityString(R.plurals.log_new_count, newApkCount, newApkCount));
                    showNewCountToast();
                }
                refreshList();
                progressView.setVisibility(View.GONE);
                if (itemCount > 0) {
                    emptyView.setVisibility(View.GONE);
                    topTipText.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    topTipText.setVisibility(View.GONE);
                }
                // Reminders are only considered when a filter is active; each reminder method also
                // checks its changed flag and the settings.
                if (selectedFileTypes.size() != 0) {
                    showFileTypeReminder();
                }
                if (selectedApkFrom.size() != 0) {
                    showApkNewFileReminder();
                }
            }
        });
        logController.addCardListener(new CmsCardChangeListener() {
        });
    }

    private void showFileTypeDialog() {
        createFileTypeDialog();
        // The arrow turns to 0 while the dialog is open and back to 180 on dismiss.
        fileTypeArrow.setRotation(0);
    }

    private void showApkFromDialog() {
        createApkFromDialog();
        apkFromArrow.setRotation(0);
    }

    private void createFileTypeDialog() {
        // The dialog gets the current items, so it opens with the last selection; on a selection
        // the page stores it, marks it changed and reloads with mode 1.
        fileTypeDialog = new FileTypeChooseDialog(context,
                new FileTypeChooseDialog.OnFileTypeSelectedListener() {
                    @Override
                    public void onSelected(String typeName, HashMap<Integer, Integer> fileTypes,
                                           List<LogChooseFileTypeItem> selectedFileTypes) {
                        // An empty name keeps the previous label text.
                        if (!TextUtils.isEmpty(typeName)) {
                            fileTypeName = typeName;
                            fileTypeLabel.setText(fileTypeName);
                        }
                        fileTypeChanged = true;
                        LogPage.this.selectedFileTypes = fileTypes;
                        fileTypeItems = selectedFileTypes;
                        logController.setFileTypeFilter(fileTypes);
                        logController.setFilterMode(1);
                        logController.reset();
                        logController.setForceReload(true);
                        logController.loadData(true);
                    }
                }, fileTypeItems);
        fileTypeDialog.show();
        StatisticsManager.getInstance().logEvent("filetype_select_show", "show");
        fileTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ViewCompat.setRotation(fileTypeArrow, 180f);
                // Resets the activity window to full opacity when the dialog closes.
                setWindowAlpha(1f);
            }
        });
        fileTypeDialog.setOnKeyListener(fileTypeDialog.keyListener);
    }

    private void createApkFromDialog() {
        // Like the file-type dialog, but it also receives the active flag and both stored lists,
        // and reloads with mode 2.
        apkFromDialog = new ApkFromChooser(context,
                new ApkFromChooser.ApkFromListener() {
                    @Override
                    public void onSelected(String apkFrom,
                                  ArrayList<String> selectedApkFroms,
                                  List<LogChooseFileTypeItem> logApkFroms,
                                  List<LogChooseFileTypeItem> logApkTypes) {
                        if (!TextUtils.isEmpty(apkFrom)) {
                            apkFromName = apkFrom;
                            apkFromLabel.setText(apkFromName);
                        }
                        apkChanged = true;
                        apkFilterActive = true;
                        selectedApkFrom = (ArrayList<LogChooseFileTypeItem>) logApkFroms;
                        selectedApkType = (ArrayList<LogChooseFileTypeItem>) logApkTypes;
                        // The controller gets the string list of sources; the item lists are kept
                        // only to reopen the chooser and to build the reminder.
                        logController.setApkFromFilter(selectedApkFroms);
                        logController.setFilterMode(2);
                        logController.reset();
                        logController.setForceReload(true);
                        logController.loadData(true);
                    }
                }, apkFilterActive, selectedApkFrom, selectedApkType);
        apkFromDialog.show();
        StatisticsManager.getInstance().logEvent("apk_select_show", "show");
        apkFromDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ViewCompat.setRotation(apkFromArrow, 180f);
                setWindowAlpha(1f);
            }
        });
        apkFromDialog.setOnKeyListener(apkFromDialog.keyListener);
    }

    private void setWindowAlpha(float alpha) {
        // Uses the explorer activity singleton; if none exists, nothing changes.
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    private void bindFilterViews() {
        fileTypeContent = (LinearLayout) findViewById(R.id.ll_file_type_choose_content);
        apkFromContent = (LinearLayout) findViewById(R.id.ll_apk_from_choose_content);

        //下拉按钮图标
        fileTypeArrow = (ImageView) findViewById(R.id.iv_file_name_down_arrow);
        apkFromArrow = (ImageView) findViewById(R.id.iv_apk_from_icon_down_arrow);
        // 180 is the closed arrow state; the dialog code turns it to 0 while open.
        fileTypeArrow.setRotation(180);
        apkFromArrow.setRotation(180);
        fileTypeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().logEvent("filetype_select_button_click", "click");
                showFileTypeDialog();
            }
        });
        apkFromContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().logEvent("apk_select_button_click", "click");
                showApkFromDialog();
            }
        });

        //文件过滤标示文本
        fileTypeLabel = (TextView) findViewById(R.id.tv_file_name_catgory);
        apkFromLabel = (TextView) findViewById(R.id.tv_apk_from_catgory);
        // A name kept from an earlier selection is shown again; otherwise the all-types text is
        // shown.
        if (fileTypeName != null) {
            fileTypeLabel.setText(fileTypeName);
        } else {
            fileTypeLabel.setText(context.getString(R.string.log_choose_all_file_type));
        }
        if (apkFromName != null) {
            apkFromLabel.setText(apkFromName);
        } else {
            apkFromLabel.setText(context.getString(R.string.log_choose_all_apks_type));
        }
    }

    private void showNewCountToast() {
        toastView.setVisibility(View.VISIBLE);
        // Hides the toast after 1500 ms; the check skips the change if something already hid it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toastView.getVisibility() == View.VISIBLE) {
                    toastView.setVisibility(View.GONE);
                }
            }
        }, 1500);
    }

    @Override
    protected void onItemSelected(FileItem folder, TypedMap args) {
        // With null args both flags stay false, so no ad is requested, the tip is hidden, and the
        // filters and input source keep their values.
        boolean showAD = false;
        boolean showFloatToast = false;
        if (args != null) {
            showAD = args.getBoolean("showAd");
            showFloatToast = args.getBoolean("showSetting");
            // A missing input key gives an empty string, which matches no source key below.
            inputSource = args.getString("input", "");
            if (FloatSource.INPUT_SOURCE.equals(inputSource)) {
                Logger.e("myUpload", "logger_page_show input from float ");
                StatisticsManager.getInstance().logEvent("newfile_logger_page_show", "newfile_logger_page_show");
            } else if (NewFileNotifier.inputSource.equals(inputSource)) {
                StatisticsManager.getInstance().logEvent("newfilenoti_logger_page_show", "newfilenoti_logger_page_show");
            } else if ("sd_notification".equals(inputSource)) {
                StatisticsManager.getInstance().logEvent("sdnoti_log_click", "click");
            } else if (LandingSceneNotifier.INPUT_APP_SUMMARY.equals(inputSource)) {
                StatisticsManager.getInstance().logEvent("logger_appsum_show", "show");
            } else if (LandingSceneNotifier.INPUT_SPACE_SUMMARY.equals(inputSource)) {
                StatisticsManager.getInstance().logEvent("logger_spacesum_show", "show");
            } else if (AppProcessSource.INPUT_SOURCE.equals(inputSource)) {
                StatisticsManager.getInstance().logEvent("logger_app_ps_show", "show");
            }
            // Each navigation with args starts at the top of the list with no filters.
            topTipText.scrollToPosition(0);
            clearAllFilters();
        }
        logController.setAdConfig("lib_log", showAD);
        // Runs after inputSource is updated, since the tip text and counters depend on it.
        updateTopTip(showFloatToast);
        logController.loadData(true);
    }

    protected void onStopLoading() {

    }

    @Override
    public void onRefreshChanged(boolean show) {
        logController.loadData(show);
    }

    public void onTabSelected(int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logController != null) {
            RecyclerView.Adapter adapter = logController.getAdapter();
            if (adapter != null && adapter instanceof CardAdapter) {
                ((CardAdapter) adapter).destroy();
            }
            logController.destroy();
        }
        // Frees archive resources with the page; the card adapter is destroyed before the
        // controller.
        ArchiveHelper.release(context);
    }

    @Override
    public String getPagePath() {
        return "log://";
    }


    @Override
    public FileItem getSource() {
        // Created on first call and cached in the inherited field, so later calls return the same
        // object.
        if (sourceFile == null) {
            sourceFile = new FilePath("log://");
        }
        return sourceFile;
    }

    /**
     * Drops pending reminders without touching the filters themselves.
     */
    public void onReset() {
        fileTypeChanged = false;
        apkChanged = false;
    }

    @Override
    public int getTitleResId() {
        return R.string.log_page_title;
    }

    @Override
    public List<FileItem> getSelectedItems() {
        return logController.getSelectedFiles();
    }

    @Override
    public int getSelectedCount() {
        // Zero when the controller returns null.
        return getSelectedItems() != null ? getSelectedItems().size() : 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            logController.pause();
        }
    }

    @Override
    public List<FileItem> getFiles() {
        // A copy, so callers can change it without touching the controller's list.
        return new ArrayList<FileItem>(logController.getFileItems());
    }

    public void showClearLogDialog() {
        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        builder.setTitle(context.getString(R.string.message_alert))
                .setMessage(context.getString(R.string.log_dialog_message))
                .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears the stored records, then reloads so the list shows the empty
                        // result.
                        AppSettings.getInstance().clearLogRecords();
                        logController.loadData(true);
                    }
                })
                .setNegativeButton(R.string.confirm_no, null).show();
    }

    private void updateTopTip(boolean showFloatToast) {
        if (!showFloatToast) {
            topView.setVisibility(View.GONE);
            return;
        }

        // Default text, used for the float source and any source not handled below.
        String messageStr = FileExplorerApplication.getInstance().getString(R.string.log_top_txt_msg);
        // the tip is hidden once closed or after it was shown twice
        boolean showView = true;
        // Example for the float source: with the tip never closed and a count of 0 it shows and
        // the count becomes 1; at 1 it shows and becomes 2; at 2 it stays hidden.
        if (FloatSource.INPUT_SOURCE.equals(inputSource)) {
            boolean flag = AppSettings2.getInstance().isFloatTipClosed();
            int times = AppSettings2.getInstance().getFloatTipShowCount();
            if (flag) {
                showView = false;
            } else {
                if (times >= 2) {
                    showView = false;
                } else {
                    showView = true;
                }
            }
        } else if (NewFileNotifier.inputSource.equals(inputSource)) {
            //为通知栏显示需求
            messageStr = FileExplorerApplication.getInstance().getString(R.string.log_top_txt_msg_notification);
            boolean flag = AppSettings2.getInstance().isNotificationTipClosed();
            int times = AppSettings2.getInstance().getNotificationTipShowCount();
            if (flag) {
                showView = false;
            } else {
                if (times >= 2) {
                    showView = false;
                } else {
                    showView = true;
                }
            }
        } else if ("sd_notification".equals(inputSource)
                || "hp".equals(inputSource)) {
            showView = false;
        }
        topTipView.setText(messageStr);
        if (showView) {
            topView.setVisibility(View.VISIBLE);
            // Every source but the float one raises the notification counter, including unlisted
            // sources that showed the tip.
            if (FloatSource.INPUT_SOURCE.equals(inputSource)) {
                AppSettings2.getInstance().increaseFloatTipShowCount();
            } else {
                AppSettings2.getInstance().increaseNotificationTipShowCount();
            }
        } else {
            topView.setVisibility(View.GONE);
        }
    }

    private void onTopTipClicked() {
        // Other sources open no settings page.
        if (FloatSource.INPUT_SOURCE.equals(inputSource)) {
            openFloatSettings();
        } else if (NewFileNotifier.inputSource.equals(inputSource)) {
            openNotificationSettings();
        }
    }

    public void openFloatSettings() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // Phones and tablets use different settings activities; the category extra names the
        // section to open.
        if (NaviPanel.isPhone(context)) {
            intent.setClass(context, PopPreferenceActivity.class);
        } else {
            intent.setClass(context, TabletSettingsActivity.class);
        }
        intent.putExtra("category", "preference_new_file_settings_category");
        context.startActivity(intent);
        // The event is logged after the activity starts, and any exception is printed rather than
        // thrown.
        try {
            StatisticsManager sm = StatisticsManager.getInstance();
            sm.logEvent("newfile_float", "setting_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openNotificationSettings() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        String category;
        // The category key differs between the phone and tablet settings activities.
        if (NaviPanel.isPhone(context)) {
            intent.setClass(context, PopPreferenceActivity.class);
            category = "notification_preference";
        } else {
            intent.setClass(context, TabletSettingsActivity.class);
            category = "preference_notification_settings_category";
        }
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    public String getInputSource() {
        return inputSource;
    }

    @Override
    public void refreshList() {
        // Safe before the adapter is attached, for example if a load ends early.
        if (topTipText != null && topTipText.getAdapter() != null) {
            topTipText.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fields keep the last dialog created, so each existing dialog is resized to the new
        // configuration, even one already dismissed.
        if (fileTypeDialog != null) {
            fileTypeDialog.resizeWindow();
        }
        if (newFileTypeDialog != null) {
            newFileTypeDialog.resizeWindow();
        }
        if (apkFromDialog != null) {
            apkFromDialog.resizeWindow();
        }
        if (apkNewFileDialog != null) {
            apkNewFileDialog.resizeWindow();
        }
    }

    private void showApkNewFileReminder() {
        boolean isListMode = AppSettings2.getInstance().isListMode();
        boolean isSingle = AppSettings2.getInstance().isSingleMode();
        boolean isShowReminderAlertDialog = AppSettings2.getInstance().getBoolean("key_log_set_apk_from_reminder_alert", false);
        // Shown only when list mode, single mode and the stored reminder preference are all false,
        // and only after a new apk source selection; the flag is cleared after showing so later
        // loads do not show it again.
        if (!isListMode && !isSingle && !isShowReminderAlertDialog) {
            if (apkChanged) {
                apkNewFileDialog = new ApkReminderDialog(context, selectedApkFrom, selectedApkType);
                apkNewFileDialog.show();
                StatisticsManager.getInstance().logEvent("apk_newfile_dialog_show", "show");
                apkNewFileDialog.setOnKeyListener(apkNewFileDialog.keyListener);
                apkChanged = false;
            }
        }
    }

    private void showFileTypeReminder() {
        boolean isListMode = AppSettings2.getInstance().isListMode();
        boolean isSingle = AppSettings2.getInstance().isSingleMode();
        boolean isShowReminderAlertDialog = AppSettings2.getInstance().getBoolean("key_log_set_new_file_reminder_alert", false);
        // Same rules as the apk reminder, using the new-file reminder preference and the file-type
        // changed flag, with the chosen file-type items.
        if (!isListMode && !isSingle && !isShowReminderAlertDialog) {
            if (fileTypeChanged) {
                newFileTypeDialog = new NewFileReminderDialog(context, fileTypeItems);
                newFileTypeDialog.show();
                StatisticsManager.getInstance().logEvent("filetype_newfile_dialog_show", "show");
                newFileTypeDialog.setOnKeyListener(newFileTypeDialog.keyListener);
                fileTypeChanged = false;
            }
        }
    }

    /**
     * Needs bindFilterViews to have run, since it writes to both labels. Restores the all labels,
     * default items, empty selections and mode 0 on the controller, but starts no load;
     * onItemSelected loads right after calling it.
     */
    public void clearAllFilters() {
        fileTypeLabel.setText(context.getString(R.string.log_choose_all_file_type));
        apkFromLabel.setText(context.getString(R.string.log_choose_all_apks_type));
        apkFilterActive = false;
        apkChanged = false;
        fileTypeChanged = false;
        selectedFileTypes = new HashMap<>();
        fileTypeItems = LogFileTypeHelper.createDefaultItems(context);
        selectedApkFrom = new ArrayList<>();
        selectedApkType = new ArrayList<>();
        logController.setApkFromFilter((ArrayList) null);
        logController.setFileTypeFilter(selectedFileTypes);
        logController.setFilterMode(0);
    }
}
