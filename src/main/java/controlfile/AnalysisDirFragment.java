/*
 * Shows an analysis result as a folder tree that can be walked. The bottom of pathHistory is a
 * root entry with a null file, and its top is the folder being shown. reloadFiles reads that top
 * entry and fills items from the analysis result, a group's files or a folder listing.
 * refreshContent then picks grid or list layout and redraws the address bar from the stack labels.
 * openItem pushes entries, while popPath and navigateToIndex pop them, and each path ends in
 * onReload.
 */
package controlfile;

import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.esclasses.ESHorizontalScrollView;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.ui.addressbar.AdvancedAddressBar;
import com.manager.explorer.ui.addressbar.style.AddressBarStyle;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class AnalysisDirFragment extends AnalysisResultBaseFragment implements SelectableAdapter.OnItemLongClickListener {
    /**
     * Span count the GridLayoutManager is created with; computeSpans replaces it straight away.
     */
    private final int defaultSpanCount = 4;
    private final int minSpanCount = 2;

    private String rootLabel = "";
    /**
     * Navigation stack whose top is the current folder; every entry's label becomes one address
     * bar segment.
     */
    private Stack<HistoryEntry> pathHistory = null;
    protected boolean selectionMode = false;

    private FileSystem fileSystemManager;
    /**
     * Maps each group entry shown at the root to its result; set only when the result is an
     * AnalysisResultSet, and read when a group is opened or moved.
     */
    private Map<VirtualFile, GroupResult> groupResults;
    private List<FileItem> items2;
    /**
     * gridMode picks grid or list layout in refreshContent; wideMode then picks the fewer, wider
     * columns in updateGrid.
     */
    private boolean gridMode = false;
    private boolean wideMode = true;


    private GridLayoutManager gridLayoutManager;
    private int wideColumnWidth;
    private int narrowColumnWidth;
    private int wideSpanCount;
    private int narrowSpanCount;

    private Handler mainHandler = new Handler();

    @Override
    protected void initViews(View view) {
        // Hides the top info bar and the grid footer, and pins the content view to the bottom of
        // its parent.
        super.initViews(view);

        view.findViewById(R.id.infobar_top).setVisibility(View.GONE);
        view.findViewById(R.id.analysis_fragment_dir_grid_footer).setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.setLayoutParams(layoutParams);

        // refreshContent calls updateAddressBar, which uses addressBar2, so the bar must be set up
        // here first.
        initAddressBar(view);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        selectionMode = false;
        adapter.setSelectable(false);
        adapter.setLongClickListener(this);
        adapter.setPath(analysisPath);
        // Created before computeSpans, which sets its span count.
        gridLayoutManager = new GridLayoutManager(getActivity(), defaultSpanCount);

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        computeSpans(isPortrait);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_fragment_dir_grid;
    }

    @Override
    protected void initPath() {
        // Seeds the stack with a root entry whose null file tells reloadFiles to load the analysis
        // result itself.
        rootLabel = getResString(R.string.app_folder);
        pathHistory = new Stack<>();
        HistoryEntry root = new HistoryEntry();
        root.file = null;
        root.label = rootLabel;
        pathHistory.push(root);
        onReload();
    }


    private void loadAnalysis() {
        // A null result leaves an empty items list in list mode; reloadFiles then has nothing
        // further to do.
        result = AnalysisCtrl.getResult(analysisPath, groupName, analysisId);

        if (result == null) {
            items = new ArrayList<>();
            gridMode = false;
            wideMode = false;
            return;
        }

        if (result instanceof AnalysisResultSet) {
            groupResults = ((AnalysisResultSet) result).getGroups();
            if (groupResults == null) {
                items2 = new ArrayList<>();
            } else {
                items2 = new ArrayList<>();
                // Each group key gets its group's path before it is listed, so the group entry
                // carries the location of its files.
                for (VirtualFile file : groupResults.keySet()) {
                    VirtualFile wrapper = file;
                    wrapper.setPath(groupResults.get(wrapper).getPath());
                    items2.add(wrapper);
                }
            }
            gridMode = false;
            wideMode = false;
        } else {
            // A plain result shows its files in grid mode with wide columns; a result set shows
            // its groups as a list.
            items2 = result.getFiles();
            gridMode = true;
            wideMode = true;
        }
        showItems(items2, true);
    }

    private void showItems(List<FileItem> items, boolean isLoad) {
        if (isLoad) {
            setPathFiles("analysis://", items);
        }
        List<AnalysisListAdapter.ListItem> newItems = new ArrayList<>();

        if (items != null) {
            for (FileItem file : items) {
                AnalysisListAdapter.ListItem newFile = new AnalysisListAdapter.ListItem();
                newFile.selected = false;
                newFile.file = file;
                newItems.add(newFile);
            }
        }

        // Reuses the existing items list, clearing it in place rather than replacing it, and wraps
        // each FileItem as an unselected ListItem; a null list leaves items empty.
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }
        this.items.addAll(newItems);
    }

    @Override
    protected void reloadFiles() {
        if (fileSystemManager == null) {
            fileSystemManager = FileSystem.getInstance();
        }
        FileItem targetFile = pathHistory.peek().file;

        // A null file at the top of the stack means the root, so the analysis result is loaded
        // again.
        if (targetFile == null) {
            loadAnalysis();
        } else {
            // targetFile != null
            if (targetFile instanceof VirtualFile) {
                // Inside a group, grid and wide mode are both on only for all or special analysis
                // paths; otherwise the group's files show as a list.
                gridMode = PathUtils.isAllPath(analysisPath) || PathUtils.isSpecialPath(analysisPath);
                wideMode = gridMode;

                VirtualFile virtualFile = (VirtualFile) targetFile;
                showItems(groupResults.get(virtualFile).getFiles(), false);
            } else if ((PathUtils.isAllPath(analysisPath) || PathUtils.isSpecialPath(analysisPath))
                    && targetFile.getFileType() == FileMode.DIRECTORY) {
                gridMode = true;
                wideMode = false;
                try {
                    showItems(fileSystemManager.listFiles(targetFile.getPath(), false), false);
                } catch (FileSystemException e) {
                    // A listing failure shows an empty folder rather than keeping the previous
                    // contents.
                    e.printStackTrace();
                    showItems(null, false);
                }
            }
        }
    }

    @Override
    protected void refreshContent() {

        // Clears the adapter first; super.refreshContent then runs after the layout manager has
        // been chosen.
        adapter.clear();

        if (gridMode) {
            headerView.setBackgroundColor(getRes().getColor(android.R.color.transparent));
            // Grid mode uses header mode 0 on a transparent background; list mode uses mode 1 with
            // the list header color.
            headerView.setMode(0);
            updateGrid();
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            headerView.setMode(1);
            headerView.setBackgroundColor(getRes().getColor(R.color.analysis_result_list_header_color));
            recyclerView.setLayoutManager(layoutManager);
        }

        super.refreshContent();

        updateAddressBar();
    }

    @Override
    public void onItemClick(AnalysisListAdapter.ListItem item) {
        FileItem file = item.file;
        if (file == null) {
            return;
        }

        // While selecting, a tap is passed to the base class even for groups and folders, so it
        // never navigates.
        if (adapter.getSelectable()) {
            super.onItemClick(item);
            return;
        }

        // Groups always open in place, and folders open in place only under all or special
        // analysis paths; any other item goes to the base class.
        if (file instanceof VirtualFile || ((PathUtils.isAllPath(analysisPath) || PathUtils.isSpecialPath(analysisPath))) && file.getFileType() == FileMode.DIRECTORY) {
            openItem(file);
        } else {
            super.onItemClick(item);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back leaves selection mode first, then climbs one level, and reaches the base class only
        // at the root.
        if (adapter.getSelectable()) {
            selectionMode = false;
            adapter.setSelectable(false);
            adapter.deselectAll();
            return true;
        }

        if (popPath()) {
            return true;
        }

        return super.onBackPressed();
    }

    private boolean popPath() {
        if (pathHistory == null || pathHistory.isEmpty()) {
            return false;
        } else if (pathHistory.size() == 1) {
            return false;
        } else {
            pathHistory.pop();

            onReload();
            return true;
        }
    }

    private void openItem(FileItem item) {
        HistoryEntry entry = new HistoryEntry();
        entry.file = item;
        entry.label = item.getName();
        navigateToEntry(entry, true);
    }


    private void navigateToIndex(int index) {
        // Pops entries until the chosen one is on top. For example, with [root, A, B] and index 0,
        // B and A are popped and root reloads. No push is needed because the target is already on
        // the stack.
        if (pathHistory == null || pathHistory.size() <= index) {
            return;
        }

        HistoryEntry target = pathHistory.elementAt(index);
        while (pathHistory.size() - 1 > index) {
            pathHistory.pop();
        }
        navigateToEntry(target, false);
    }

    private void navigateToEntry(HistoryEntry target, boolean pushHistory) {
        // Any navigation ends selection mode and clears the selection.
        if (adapter.getSelectable()) {
            selectionMode = false;
            adapter.setSelectable(false);
            adapter.deselectAll();
        }

        if (target != null) {
            if (pushHistory) {
                pathHistory.push(target);
            }
        }
        onReload();
    }

    @Override
    public void onItemLongClick(int position, AnalysisListAdapter.ListItem file) {
        if (adapter.getSelectable()) {
            return;
        }

        // A long press turns on selection mode, redraws every row so selection state shows, then
        // selects the pressed item.
        selectionMode = true;
        adapter.setSelectable(true);
        adapter.notifyDataSetChanged();
        adapter.toggleSelection(file, position);
    }

    private ESHorizontalScrollView addressScrollView;
    private AdvancedAddressBar addressBar2;

    private void initAddressBar(View rootView) {
        addressBar2 = (AdvancedAddressBar) rootView.findViewById(R.id.address_bar);
        addressScrollView = (ESHorizontalScrollView) rootView.findViewById(R.id.scrollView);

        View bar = rootView.findViewById(R.id.addressbar_analyse);
        bar.setVisibility(View.GONE);

        AddressBarStyle style = new AddressBarStyle();
        style.background = getRes().getDrawable(R.color.transparent);
        style.pressedBackground = getRes().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        style.textColorRes = R.color.c_66000000;
        style.showBorder = false;
        style.margin = 0;
        style.arrow = getRes().getDrawable(R.drawable.arrow_gray);
        addressBar2.setDrawableRes(style);
        addressBar2.setIsBroadMode(true);
        addressBar2.setIsScreenSwitching(true);
        addressBar2.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View view, int index, int total) {
                Logger.info("analysisDir", " onclick address bar index = " + index + " , count = " + total);
                // Tapping the last segment does nothing because it is the current folder; with
                // total 3, only indexes 0 and 1 navigate.
                if (index < total - 1) {
                    navigateToIndex(index);
                }
            }

        });

        updateAddressBar();
    }

    private void updateAddressBar() {
        addressBar2.setIsScreenSwitching(false);
        // The root shows a single segment; deeper levels list the labels from the bottom of the
        // stack to the top.
        if (pathHistory == null || pathHistory.isEmpty()) {
            addressBar2.setDisplayPaths(rootLabel);
        } else if (pathHistory.peek().file == null) {
            addressBar2.setDisplayPaths(rootLabel);
        } else {
            String[] paths = new String[pathHistory.size()];
            for (int i = 0; i < pathHistory.size(); i++) {
                paths[i] = pathHistory.get(i).label;
            }
            addressBar2.setDisplayPaths(paths);
        }

        // Posted to the main handler so the scroll runs later on the message loop, after the new
        // segments have been set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 滚到最右端
                addressScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    protected void scrollToStart() {
        super.scrollToStart();
        // Also passes 0 to offsetView for the address bar scroller.
        offsetView(addressScrollView, 0);
    }

    @Override
    public boolean isSelectMode() {
        return selectionMode;
    }

    @Override
    protected void moveFiles(Collection<AnalysisListAdapter.ListItem> selectedItems, List<FileItem> files) {
        clearSelectionState();
        List<FileItem> files2 = new ArrayList<>();

        // group files are expanded only when every entry is a group
        boolean isVf = false;
        for (FileItem file : files) {
            if (file instanceof VirtualFile) {
                isVf = true;

                VirtualFile virtualFile = (VirtualFile) file;
                files2.addAll(groupResults.get(virtualFile).getFiles());
                continue;
            }
            isVf = false;
            break;
        }

        if (!isVf) {
            files2.addAll(files);
        }

        super.moveFiles(selectedItems, files2);
    }

    @Override
    protected void onScrolled2(int dx, int dy) {
        super.onScrolled2(dx, dy);

        int[] loc2 = new int[2];
        // Reads the address bar's on-screen y and moves it with the list by dy only while that y
        // differs from anchorY.
        addressScrollView.getLocationOnScreen(loc2);
        float y2 = loc2[1];
        Logger.d("y = " + y2);

        if (anchorY != y2) {
            offsetView(addressScrollView, dy);
        }
    }

    private void computeSpans(boolean isPortrait) {
        int[] screenSize = {DeviceUtil.getScreenWidth(getActivity()), DeviceUtil.getScreenHeight(getActivity())};
        // Works from the short and long screen sides, so the result does not depend on which side
        // the device reports as width.
        int width = Math.min(screenSize[0], screenSize[1]);
        int height = Math.max(screenSize[0], screenSize[1]);

        int wideSpan;
        int narrowSpan;
        if (isPortrait) {
            wideSpan = 4;
            narrowSpan = 2;
            wideColumnWidth = width / 4;
            narrowColumnWidth = width / 2;
        } else {
            double ratio2 = ((double) height) / width;
            // In landscape, spans grow with the aspect ratio. For a 1080 by 1920 screen the ratio
            // is about 1.78, which gives 7 wide-mode spans of 274 pixels and 3 narrow-mode spans
            // of 640 pixels.
            wideSpan = (int) (4 * ratio2);
            narrowSpan = (int) (2 * ratio2);
            wideColumnWidth = height / wideSpan;
            narrowColumnWidth = height / narrowSpan;
        }

        wideSpanCount = wideSpan;
        narrowSpanCount = narrowSpan;

        // Starts with the many-column spans; updateGrid then applies the mode-specific choice when
        // the content is refreshed.
        gridLayoutManager.setSpanCount(wideSpan);
        adapter.setGridOptions(wideMode, wideSpan, wideColumnWidth);
    }

    private void updateGrid() {
        if (gridMode) {
            if (wideMode) {
                // Wide mode uses the smaller span count with wider columns, for example 2 columns
                // of half the width in portrait; the other grid mode uses 4.
                gridLayoutManager.setSpanCount(narrowSpanCount);
                adapter.setGridOptions(wideMode, narrowSpanCount, narrowColumnWidth);
            } else {
                gridLayoutManager.setSpanCount(wideSpanCount);
                adapter.setGridOptions(wideMode, wideSpanCount, wideColumnWidth);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Recomputes spans for the new orientation, reapplies the current grid mode and redraws
        // every item.
        computeSpans(isPortrait);
        updateGrid();
        adapter.notifyDataSetChanged();
    }


    /**
     * One level of navigation: a null file marks the root, and label is the text shown for that
     * level in the address bar.
     */
    private class HistoryEntry {
        FileItem file;
        String label;
    }
}
