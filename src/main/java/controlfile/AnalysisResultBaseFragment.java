/*
 * Base screen for one analysis result group. It loads the group's files through AnalysisCtrl into
 * ListItem rows, feeds them to a SelectableAdapter, and keeps the bottom toolbar and the select
 * all, none and range menu entries in step with the selection. deleteSelected goes through
 * startAction and prepareMove to moveFiles, which deletes through FileTransferUtils.delete.
 * onSelectAll goes through prepareDeleteAll and prepareDelete to showMoveDialog, which picks a
 * folder and pastes into it. Both paths gather the selection on a background thread, add its size
 * to pendingSize, and go on on the UI thread. A storage listener registered in onCreate re-runs
 * initPath and clears the selection on refresh.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisResultDetailActivity;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.HistoryManager;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalPermissionGate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 描述：分析插件基类
 */
public class AnalysisResultBaseFragment extends AnalysisListAdapter implements SelectableAdapter.SelectionListener {
    /**
     * Created in addMenuItems and hidden until updateMenu shows them; updateMenu and hideMenu use
     * them without a null check, so addMenuItems must run first.
     */
    protected MenuEntry selectAllItem;
    protected MenuEntry selectNoneItem;
    protected MenuEntry selectIntervalItem;
    protected GroupResult result;

    protected SelectableAdapter adapter;
    /**
     * Replaced by reloadFiles and handed to the adapter in refreshContent.
     */
    protected List<AnalysisListAdapter.ListItem> items;
    /**
     * Read by the move dialog's filter each time it checks a name, and updated from the app
     * settings when that dialog opens.
     */
    boolean showHiddenFiles = true;
    //粘帖dialog
    private FileChooserDialog pasteDialog;
    /**
     * Files to paste; filled when the move dialog is confirmed and read by pasteItem.
     */
    public final List<FileItem> selectedFiles = new ArrayList<FileItem>();

    private Handler handler2 = new Handler();
    /**
     * Only refresh events matter here: the path reloads and any selection is cleared.
     */
    private TaskObserver.Listener storageListener = new TaskObserver.Listener() {
        @Override
        public void onRefresh() {
            initPath();
            selectNone();
        }

        @Override
        public void onStatusChanged(Set<FileEntity> status) {

        }

        @Override
        public void onFilesChanged(List<FileEntity> results) {

        }
    };

    protected CacheCleaner.Callback operationCallback = new CacheCleaner.Callback() {

    };

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        // Forwards every scroll delta to the onScrolled2 hook for subclasses.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScrolled2(dx, dy);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskManager.getInstance().addListener(storageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the manager no longer calls into this screen.
        TaskManager.getInstance().removeListener(storageListener);
    }

    @Override
    protected void deleteSelected() {
        startAction(getActivity());
        try {
            // A failure to log the statistic is only printed and does not stop the action.
            StatisticsManager.getInstance().logEvent("Analysis_delete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSelectAll() {
        prepareDeleteAll();
    }

    @Override
    protected void setupAdapter() {
        adapter = new SelectableAdapter(getActivity(), viewType, groupName);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(this);
        adapter.notifyDataSetChanged();
        // Only the "largefile" and "newcreate" groups show a notice.
        if (groupName.equals("largefile")) {//大文件
            noticeBar.setVisible(true);
            showNotice(R.string.analysis_result_detail_big_file_notice_text);
        } else if (groupName.equals("newcreate")) {
            noticeBar.setVisible(true);
            showNotice(R.string.analysis_result_detail_new_file_notice_text);
        }
    }

    @Override
    public void onSelectionSizeChanged(long size) {
        updateToolbar(size);
    }

    @Override
    public void onItemClick(AnalysisListAdapter.ListItem item) {
        openItem(item, false);

    }

    /**
     * With nothing selected, both buttons get plain icons and ignore clicks; otherwise the icons
     * are tinted white and the buttons work. Then toolbar visibility is updated and the menu is
     * reset: select all shows unless every row is selected, select none shows when anything is
     * selected, and range follows the adapter.
     */
    protected void updateToolbar(long selectedSize) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        boolean canSelect = false;
        if (adapter == null || adapter.getSelectedCount() == 0) {
            Drawable d1 = getResources().getDrawable(R.drawable.toolbar_moveto);
            d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
            Drawable d2 = getResources().getDrawable(R.drawable.toolbar_delete);
            d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
            deleteButton.setCompoundDrawables(null, d2, null, null);
            moveButton.setCompoundDrawables(null, d1, null, null);
            deleteButton.setClickable(false);
            moveButton.setClickable(false);
            canSelect = false;
        } else {
            Drawable d1 = ThemeManager.getInstance().tintResourceDrawable(R.drawable.toolbar_moveto, R.color.white);
            Drawable d2 = ThemeManager.getInstance().tintResourceDrawable(R.drawable.toolbar_delete, R.color.white);
            d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
            d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
            deleteButton.setCompoundDrawables(null, d2, null, null);
            moveButton.setCompoundDrawables(null, d1, null, null);
            deleteButton.setClickable(true);
            moveButton.setClickable(true);
            canSelect = true;
        }
        scrollToStart();

        if (isSelectMode() && adapter != null && adapter.getItemCount() != 0) {
            boolean canSelectAll = !(adapter.getItemCount() == adapter.getSelectedCount());
            boolean canSelectNone = canSelect;
            boolean canSelectInterval = adapter.isRangeSelected();
            updateMenu(canSelectAll, canSelectNone, canSelectInterval);
        } else {
            hideMenu();
        }


    }

    protected void scrollToStart() {
        // The toolbar shows only when rows exist, the adapter is selectable and viewType is not 3;
        // in every other case it hides and, in selection mode, the menu hides as well.
        if (adapter != null && adapter.getItemCount() != 0 && adapter.getSelectable()) {
            int type = viewType;
            getDetailActivity();
            if (type != 3) {
                toolbarView.setVisibility(View.VISIBLE);
                contentView.invalidate();
                return;
            }
        }
        toolbarView.setVisibility(View.GONE);
        if (isSelectMode()) {
            hideMenu();
        }
        contentView.invalidate();
    }

    protected void prepareMove() {
        // Collects the selected files off the UI thread. Only the first restricted path is kept,
        // because the flag skips the check for later items.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Collection<AnalysisListAdapter.ListItem> selectedItems = adapter.getSelectedItems();
                final long size = adapter.getSelectedSize();
                final ArrayList<FileItem> selectedFiles = new ArrayList<>();
                boolean containForbiddenForPrivacy = false;
                String privatePath = null;
                for (AnalysisListAdapter.ListItem p : selectedItems) {
                    selectedFiles.add(p.file);
                    if (containForbiddenForPrivacy) {
                        continue;
                    }
                    final String path = p.file.getPath();
                    if (PathUtils.isRestrictedPath(path)) {
                        containForbiddenForPrivacy = true;
                        privatePath = path;
                    }
                }
                // pendingSize grows by the selected bytes before the action runs.
                pendingSize.addAndGet(size);
                // Without a restricted path the files move at once; otherwise LocalPermissionGate
                // checks that path first and runs the move only through its callback.
                if (TextUtils.isEmpty(privatePath)) {
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moveFiles(selectedItems, selectedFiles);
                        }
                    });
                } else {
                    final String finalPrivatePath = privatePath;
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalPermissionGate.checkAndRun("s3", getActivity(), finalPrivatePath, new Runnable() {
                                @Override
                                public void run() {
                                    moveFiles(selectedItems, selectedFiles);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    protected void moveFiles(final Collection<AnalysisListAdapter.ListItem> selectedItems, final List<FileItem> selectedFiles) {
        // Files deleted by FileTransferUtils are then dropped from CacheCleaner, and their rows
        // are removed from the list.
        FileTransferUtils.delete((SceneHost) getActivity(), selectedFiles, null, new FileTransferUtils.Callback() {
            @Override
            public void onDeleted(List<FileItem> filesToDelete) {
                CacheCleaner.getInstance().remove(filesToDelete, operationCallback);
                removeItems(selectedItems);
            }
        });
    }

    protected void prepareDelete() {
        // Same collection step as prepareMove, but without the restricted path check; it ends by
        // opening the folder chooser.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Collection<AnalysisListAdapter.ListItem> selectedItems = adapter.getSelectedItems();
                final long size = adapter.getSelectedSize();
                final ArrayList<FileItem> selectedFiles = new ArrayList<>();
                for (AnalysisListAdapter.ListItem p : selectedItems) {
                    selectedFiles.add(p.file);
                }
                pendingSize.addAndGet(size);
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMoveDialog(selectedFiles);
                    }
                });
            }
        });
    }


    private void showMoveDialog(final ArrayList<FileItem> selectedFiles) {
        // An empty selection only shows a toast.
        if (selectedFiles.size() == 0) {
            ToastHelper.show(getContext(), R.string.grid_item_not_selected, Toast.LENGTH_SHORT);
            return;
        }

        FileFilter2 filter = new FileFilter2() {
            @Override
            public boolean accept(FileItem file) {
                // Names that start with "." are hidden unless showHiddenFiles is set.
                return !file.getName().startsWith(".") || showHiddenFiles;
            }
        };
        int defaultStorageFlag = -1;
        final String path = ClipboardHolder.getCurrentPath();
        if (AppSettings.getInstance().isRoot()) {
            // A root setting passes true as the chooser's fourth argument.
            defaultStorageFlag = -2;
        }

        pasteDialog = new FileChooserDialog(getActivity(), path, filter, defaultStorageFlag == -2, false);
        pasteDialog.setCancelButton(getString(R.string.confirm_cancel), null);
        DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMoveConfirmed();

                HistoryManager.getInstance().addHistory(pasteDialog.getCurrentDirectory().getPath());

                //保存选择的文件
                AnalysisResultBaseFragment.this.selectedFiles.clear();
                AnalysisResultBaseFragment.this.selectedFiles.addAll(selectedFiles);
                pasteItem(pasteDialog.getCurrentDirectory(), true);
                pasteDialog.dismiss();
            }
        };

        // The field is synced before the dialog shows; the filter reads it on each call, so the
        // new value applies.
        if (showHiddenFiles != AppSettings.getInstance().isShowHiddenFiles()) {
            showHiddenFiles = AppSettings.getInstance().isShowHiddenFiles();
        }
        pasteDialog.setTitle(getActivity().getString(R.string.action_move_to));
        pasteDialog.setConfirmButton(getString(R.string.confirm_ok), onConfirm);
        pasteDialog.show(true);

    }

    public void pasteItem(final FileItem dir, final boolean jumpToLocation) {
        // A null folder or a disallowed path only shows a toast.
        if (dir != null && isPasteAllowed(dir.getPath())) {
            FileTransferUtils.paste(getActivity(), selectedFiles, dir, true);
        } else {
            ToastHelper.show(getContext(), R.string.paste_not_allow_msg, Toast.LENGTH_SHORT);
        }

    }

    public boolean isPasteAllowed(String path) {
        boolean allow = true;
        allow = allow && ((path != null) && (!"apk://".equalsIgnoreCase(path)) && (!"book://".equalsIgnoreCase(path)) &&
                (!"pic://".equalsIgnoreCase(path)) && (!"music://".equalsIgnoreCase(path)) &&
                (!"video://".equalsIgnoreCase(path)));
        allow = allow && path != null && !"#home_page#".equals(path);
        allow = allow && path != null && !"remote://".equals(path);
        // Virtual and unsupported paths, as PathUtils judges them, are also refused.
        allow = allow && path != null && !PathUtils.isVirtualPath(path);
        allow = allow && path != null && !PathUtils.isUnsupportedPath(path);

        return allow;
    }

    @Override
    protected void initPath() {
        onReload();
    }

    @Override
    protected void onReload() {
        super.onReload();
    }

    @Override
    protected void reloadFiles() {
        result = AnalysisCtrl.getResult(analysisPath, groupName, analysisId);
        // A null result leaves an empty list and skips onFilesLoaded.
        if (result == null) {
            items = new ArrayList<>();
            return;
        }
        List<FileItem> src = result.getFiles();
        List<AnalysisListAdapter.ListItem> l = new ArrayList<>();
        if (src != null) {
            for (FileItem f : src) {
                ListItem p = new ListItem();
                p.selected = false;
                p.file = f;
                l.add(p);
            }

        } else {
            l = new ArrayList<>();
        }
        items = l;
        onFilesLoaded(src);
    }

    @Override
    protected void refreshContent() {
        // The adapter takes the current items and redraws. The toolbar is then reset, and the
        // empty view gets true when rows exist.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        updateToolbar(0);
        boolean notBlank = adapter == null ? false : adapter.getItemCount() != 0;
        updateEmptyView(notBlank);
    }

    protected void startAction(Context context) {
        prepareMove();
    }

    protected void prepareDeleteAll() {
        prepareDelete();
    }

    /**
     * An operation on the selection starts: the select all / none / range entries go until the
     * selection changes again.
     */
    protected void clearSelectionState() {
        hideMenu();
    }

    /**
     * Empty hook, called with each scroll delta from the listener set up in initViews.
     */
    protected void onScrolled2(int dx, int dy) {

    }

    @Override
    protected AnalysisResultDetailActivity getDetailActivity() {
        return (AnalysisResultDetailActivity) getActivity();
    }


    /**
     * Always true here, so the base class treats selection as always active; a subclass can return
     * its own state.
     */
    public boolean isSelectMode() {
        return true;
    }

    @Override
    public void selectAll() {
        if (isSelectMode() && adapter != null) {
            adapter.selectAll();
        }
    }

    @Override
    public void selectNone() {
        if (isSelectMode() && adapter != null) {
            adapter.deselectAll();
        }
    }

    @Override
    public void selectInterval() {
        if (isSelectMode() && adapter != null) {
            adapter.selectRange();
        }
    }

    public void removeItems(Collection<AnalysisListAdapter.ListItem> items) {
        for (AnalysisListAdapter.ListItem p : items) {
            // -1 means the item was not in the adapter, so no removal is announced for it. After
            // the loop the selection is cleared, toolbar visibility and the empty view are
            // updated, and onItemsRemoved runs.
            int index = adapter.removeItem(p);
            if (index != -1) {
                adapter.notifyItemRemoved(index);
            }
        }
        adapter.clearSelection();
        scrollToStart();
        updateEmptyView(adapter.getItemCount() != 0);
        onItemsRemoved();
    }

    @Override
    public boolean onBackPressed() {
        // Back first clears a non-empty selection and only then goes to the parent handler.
        if (adapter.getSelectedCount() > 0) {
            adapter.deselectAll();
            return true;
        }
        return super.onBackPressed();
    }

    /*
    * 菜单
    * */
    @Override
    public void addMenuItems(List<MenuEntry> items) {
        // The three entries start hidden; each click runs its selection action and returns false.
        selectAllItem = (MenuEntry) new MenuEntry(getIcon(R.drawable.toolbar_check_none), getTitle(R.string.action_select_all))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        selectAll();
                        return false;
                    }
                }).setVisible(false);
        selectNoneItem = (MenuEntry) new MenuEntry(getIcon(R.drawable.toolbar_checkall), getTitle(R.string.action_select_none))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        selectNone();
                        return false;
                    }
                }).setVisible(false);
        selectIntervalItem = (MenuEntry) new MenuEntry(getIcon(R.drawable.toolbar_check_interval), getTitle(R.string.action_select_interval))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        selectInterval();
                        return false;
                    }
                }).setVisible(false);
        items.add(selectAllItem);
        items.add(selectNoneItem);
        items.add(selectIntervalItem);
    }

    private Drawable getIcon(int res) {
        return ThemeManager.getInstance().getToolbarDrawable(res);
    }

    private String getTitle(int resid) {
        return FileExplorerApplication.getInstance().getString(resid);
    }

    public void updateMenu(boolean canSelectAll, boolean canSelectNone, boolean canSelectInterval) {
        // Outside selection mode all three entries hide whatever the flags say; the options menu
        // is rebuilt when a detail activity exists.
        if (!isSelectMode()) {
            selectAllItem.setVisible(false);
            selectNoneItem.setVisible(false);
            selectIntervalItem.setVisible(false);
        } else {
            selectAllItem.setVisible(canSelectAll);
            selectNoneItem.setVisible(canSelectNone);
            selectIntervalItem.setVisible(canSelectInterval);
        }

        if (getDetailActivity() != null) {
            getDetailActivity().invalidateOptionsMenu();
        }

    }

    /**
     * Hides all three entries and rebuilds the options menu; it does not check that the detail
     * activity exists.
     */
    public void hideMenu() {
        selectAllItem.setVisible(false);
        selectNoneItem.setVisible(false);
        selectIntervalItem.setVisible(false);
        getDetailActivity().invalidateOptionsMenu();
    }
}
