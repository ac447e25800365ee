/*
 * Builds the home screen's storage blocks: one block per storage path, laid out two per row inside
 * a LinearLayout, with usage bars filled in by a background size pass. attach loads the storage
 * roots, with the current path first, into paths and itemsByPath, and subscribes to path changes
 * from the activity. refresh then splits the blocks into a primary group (external, non-emulated
 * paths plus an analysis footer) and a secondary group, builds rows, binds each block to a row
 * cell and starts measuring. Path events cancel the running SizeCalculator and call
 * requestRefresh, which clears the views and notifies the adapter. The calculator runs off the
 * main thread and posts each result back to it.
 */
package controlfile;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.impl.usb.UsbFsException;
import com.manager.fs.impl.usb.UsbFsUtils;
import com.manager.fs.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceBlockManager {

    /**
     * Target for every row and the divider. It is set only by attach, so refresh and clearViews
     * need attach to have run first.
     */
    private LinearLayout container;

    private FileExplorerActivity activity;
    private HomeAdapter adapter;

    /**
     * Blocks for the remaining paths, shown below a divider. Item 2*i+j binds to cell j of
     * secondary row i.
     */
    private List<HomeBlock> secondaryItems;
    /**
     * Blocks for external, non-emulated paths, always followed by the footer. Item 2*i+j binds to
     * cell j of top row i.
     */
    private List<HomeBlock> primaryItems;
    private AnalysisBlock footerItem;

    /**
     * Row views already built for each group. The layout methods build nothing while these lists
     * hold enough rows, so clearViews must empty them before a rebuild.
     */
    private List<View> topRowViews;
    private List<View> bottomRowViews;
    /**
     * One block per path. addPath returns early for a known path, so a repeated path never gets a
     * second block.
     */
    private Map<String, HomeBlock> itemsByPath;
    /**
     * Display order of the paths, created lazily as a CopyOnWriteArrayList so it can be iterated
     * while path callbacks add or remove entries.
     */
    private List<String> paths = null;

    private SpaceUpdateListener listener;
    /**
     * At most one running calculator, guarded by taskLock. It goes back to null when it finishes,
     * fails or is cancelled.
     */
    private SizeCalculator sizeTask = null;
    private final Object taskLock = new Object();
    /**
     * Set by requestRefresh and cleared by refresh, so further requests between two refreshes
     * clear the views only once.
     */
    private boolean updatePending;

    public DeviceBlockManager(FileExplorerActivity activity, HomeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        initLists();
    }

    /**
     * Exceptions are swallowed here, so if loading fails the container stays set but the path
     * listener may never be registered.
     */
    public void attach(LinearLayout container) {
        try {
            this.container = container;
            loadPathsFromSettings();
            registerListener();
        } catch (Exception e) {
        }
    }

    /**
     * The order matters: the row counts come from the item lists, binding reads the child views of
     * the built rows, and sizes are loaded last into blocks that are already bound.
     */
    public void refresh() {
        try {
            updatePending = false;
            container.setVisibility(View.VISIBLE);
            buildItems();
            layoutBlocks();
            bindFirstRows();
            bindSecondRows();
            reloadStorageSizes();
        } catch (Exception e) {
        }
    }

    public void requestRefresh() {
        if (updatePending) {
            return;
        }
        updatePending = true;
        clearViews();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * A new size task starts only if none is running; the footer text is refreshed either way.
     */
    public void onResume() {
        startSizeTask();
        postSizeUpdate();
    }
    
    public void clearViews() {
        container.removeAllViews();
        topRowViews.clear();
        bottomRowViews.clear();
        adapter.destroy();
    }

    private void initLists() {
        topRowViews = new ArrayList<View>();
        bottomRowViews = new ArrayList<View>();
        itemsByPath = new HashMap<String, HomeBlock>();
    }

    private void loadPathsFromSettings() {
        List<String> pathList = getPaths();
        String currentPath = ClipboardHolder.getCurrentPath();
        // List.remove returns true only when the current path is present, so a current path that
        // is not a root is never added. For example, roots [/a, /b] with current /b become [/b,
        // /a].
        if (pathList.remove(currentPath)) {
            pathList.add(0, currentPath);
        }
        addPaths(pathList);
    }

    /**
     * Reads the storage roots only once. Later changes arrive through the PathListListener
     * callbacks instead.
     */
    private List<String> getPaths() {
        if (paths == null) {
            paths = new CopyOnWriteArrayList<String>();

            List<String> pathList = readStoredPaths();
            paths.addAll(pathList);
        }
        return paths;
    }

    private List<String> readStoredPaths() {
        List<String> paths = PathUtils.getStorageRoots();
        String currentPath = ClipboardHolder.getCurrentPath();
        if (paths.remove(currentPath)) {
            paths.add(0, currentPath);
        }
        return paths;
    }

    private void addPaths(List<String> paths) {
        for (String path : paths) {
            addPath(path);
        }
    }

    /**
     * Registers a new SdcardBlock for the path, wired to open that path on click. It does nothing
     * without an activity or when the path already has a block.
     */
    private void addPath(final String path) {
        if (activity == null) {
            return;
        }

        HomeBlock block = itemsByPath.get(path);
        if (block != null) {
            return;
        }

        final SdcardBlock sdCardBlock = new SdcardBlock(activity);
        String label = AppConfig.getDisplayName(path);
        // A USB device without a name yet shows a loading label until its size is known
        if (TextUtils.isEmpty(label) && PathUtils.isUsbPath(path) && UsbFsUtils.findUsbDevice(path) != null) {
            label = activity.getString(R.string.progress_loading);
            sdCardBlock.setEnabled(false);
        }

        sdCardBlock.setLabel(label);

        // Every block starts at 0 of 0 until the size pass reports for its path.
        sdCardBlock.updateProgress(0l, 0l);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks that the size pass hid as unsupported USB devices show a toast instead of
                // opening.
                if (!sdCardBlock.isVisible()) {
                    ToastHelper.show(activity, activity.getResources().getString(R.string.usb_type_not_supported), Toast.LENGTH_SHORT);
                }else {
                    Analytics.getInstance().logEvent("sdcard_pos", "home", true);
                    activity.openPath(path);
                    AnalyticsEvents.logOpenPath(activity, path);
                }
            }
        };
        sdCardBlock.setClickListener(clickListener);
        sdCardBlock.setPath(path);

        // When called from attach, the list being iterated is this same paths list, so the check
        // keeps an existing entry from being appended twice. Paths from callbacks are appended at
        // the end.
        if (!paths.contains(path)) {
            paths.add(path);
        }
        itemsByPath.put(path, sdCardBlock);
    }

    private void buildItems() {
        if (primaryItems == null) {
            primaryItems = new ArrayList<HomeBlock>();
        } else {
            primaryItems.clear();
        }

        if (secondaryItems == null) {
            secondaryItems = new ArrayList<HomeBlock>();
        } else {
            secondaryItems.clear();
        }

        for (String path : paths) {
            HomeBlock block = itemsByPath.get(path);
            if (block == null) {
                continue;
            }

            // Paths that PathUtils reports as external and not emulated go to the top group. All
            // others, including emulated storage, go below the divider.
            if (PathUtils.isExternal(path) && !PathUtils.isEmulated(path)) {
                primaryItems.add(block);
            } else {
                secondaryItems.add(block);
                if (block instanceof SdcardBlock) {
                    SdcardBlock sdBlock = (SdcardBlock) block;
                    // A secondary block that is both hidden and unclickable is dropped. This is
                    // the state onPathsLoaded gives a hidden USB block when switched is true.
                    if (!sdBlock.isVisible() &&  !sdBlock.isClickable()) {
                        secondaryItems.remove(block);
                    }
                }
            }
        }

        // The footer is always the last primary item, so the primary group is never empty.
        addFooter();
    }

    private void addFooter() {
        footerItem = new AnalysisBlock(activity);
        primaryItems.add(footerItem);
    }

    private void layoutBlocks() {
        layoutFirstRows();
        layoutSecondRows();
    }

    private void layoutFirstRows() {
        if (primaryItems == null) {
            return;
        }

        // Two blocks per row
        int rows = primaryItems.size() % 2 == 0 ? primaryItems.size() / 2 : primaryItems.size() / 2 + 1;
        for (int i = 0; i < rows; i++) {
            // Rows left over from an earlier refresh that were never cleared are reused, and
            // nothing is added.
            if (topRowViews.size() >= rows) {
                break;
            }
            LinearLayout row = createRow(i, rows, true);
            topRowViews.add(row);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The last row gets the wider 20dp gap; the other rows get 10dp.
            if (i == rows - 1) {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
            } else {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            }
            container.addView(row, lp);
        }
    }

    /**
     * Adds a divider followed by the secondary rows. When there are no secondary items it adds
     * neither the divider nor any rows.
     */
    private void layoutSecondRows() {
        if (secondaryItems == null || secondaryItems.size() <= 0) {
            return;
        }
        int rows = secondaryItems.size() % 2 == 0 ? secondaryItems.size() / 2 : secondaryItems.size() / 2 + 1;
        // The early return comes before the divider is added, so a repeated call adds nothing.
        if (bottomRowViews.size() >= rows) {
            return;
        }

        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activity, 1.0F));
        dividerLp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
        View dividerView = createDivider();
        container.addView(dividerView, dividerLp);
        for (int i = 0; i < rows; i++) {
            // With an odd item count, the second cell of the last secondary row is an invisible
            // placeholder, which bindSecondRows skips.
            LinearLayout row = createRowLayout(2, rows == i + 1 && secondaryItems.size() % 2 != 0, false);
            bottomRowViews.add(row);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == rows - 1) {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
            } else {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            }
            container.addView(row, lp);
        }
    }

    /**
     * Only the last row is special. With an even primary count, its second cell is the small
     * analysis layout (when isHasTrashBlock is set). With an odd count, it holds a single
     * full-width analysis cell. For example, one external block plus the footer gives one row with
     * a device cell and a small analysis cell. Two externals plus the footer give a two-cell row
     * followed by a full-width analysis row.
     */
    private LinearLayout createRow(int rowNum, int countRow, boolean isHasTrashBlock) {
        if (countRow == rowNum + 1) {
            boolean isEvenPrimaryItems = primaryItems.size() % 2 == 0;
            if (isEvenPrimaryItems) {
                return createRowLayout(2, true, isHasTrashBlock);
            } else {
                    if (isHasTrashBlock) {
                        // The last odd block fills the whole row
                        LinearLayout row = new LinearLayout(FileExplorerApplication.getContext());
                        row.setGravity(Gravity.LEFT);
                        row.setOrientation(LinearLayout.HORIZONTAL);

                        View itemView = ThemedLayoutInflater.wrap(FileExplorerApplication.getContext()).inflate(R.layout.block_item_analysis, null);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
                        lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);

                        row.addView(itemView, lp);

                        return row;
                    } else {
                        return createRowLayout(2, true, isHasTrashBlock);
                    }

            }
        } else {
            return createRowLayout(2, false, false);
        }
    }

    /**
     * Each cell has width 0 and weight 1, so the cells share the row equally. The 10/5 and 5/10 dp
     * margins leave a 10dp gap between cells and at both edges. canHideLastChild applies only to
     * the last cell: isHidden picks the small analysis layout, and otherwise -1 selects an
     * invisible placeholder.
     */
    private LinearLayout createRowLayout(int childViewCount, boolean canHideLastChild,  boolean isHidden) {
        LinearLayout row = new LinearLayout(FileExplorerApplication.getContext());
        row.setGravity(Gravity.LEFT);
        row.setOrientation(LinearLayout.HORIZONTAL);

        for (int j = 0; j < childViewCount; j++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (j == 0) {
                lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
                lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_5);
            } else {
                lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_5);
                lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            }

            int blockResId = getDeviceLayoutId();
            if (canHideLastChild && j == childViewCount - 1) {
                if (isHidden) {
                    blockResId = R.layout.block_item_analysis_small;
                } else {
                    blockResId = -1;
                }
            }
            View itemView = null;
            if (blockResId == -1) {
                // Invisible placeholder keeps the single block at half width
                itemView = new TextView(FileExplorerApplication.getContext());
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView = ThemedLayoutInflater.wrap(FileExplorerApplication.getContext()).inflate(blockResId, null);
            }
            row.addView(itemView, lp);
        }

        return row;
    }

    /**
     * Cell j of row i binds primaryItems[2i+j]. Indexes stay in range because the row count is
     * ceil(n/2) and an odd last row has one child. For n=3 the last row's single cell binds index
     * 2, the footer.
     */
    private void bindFirstRows() {
        if (topRowViews == null) {
            return;
        }
        for (int i = 0; i < topRowViews.size(); i++) {
            LinearLayout row = (LinearLayout) topRowViews.get(i);

            for (int j = 0; j < row.getChildCount(); j++) {
                View itemView = row.getChildAt(j);
                HomeBlock block = primaryItems.get(2 * i + j);
                block.bindView(itemView);
                itemView.requestFocus();
            }
        }

    }

    private void bindSecondRows() {
        if (bottomRowViews == null) {
            return;
        }

        for (int i = 0; i < bottomRowViews.size(); i++) {
            LinearLayout row = (LinearLayout) bottomRowViews.get(i);

            for (int j = 0; j < row.getChildCount(); j++) {

                View itemView = row.getChildAt(j);
                // Skips the invisible placeholder cells from createRowLayout; any cell whose root
                // view is a TextView is treated the same way.
                if(itemView instanceof TextView ){
                    continue;
                }
                HomeBlock block = secondaryItems.get(2 * i + j);
                block.bindView(itemView);


            }
        }
    }

    /**
     * Path change callbacks from the activity. switched marks a load that should make hidden USB
     * blocks unclickable.
     */
    public static interface PathListListener {
        void onPathsLoaded(ArrayList<String> paths, boolean switched);

        void onPathsRemoved(ArrayList<String> paths);
    }

    private void registerListener() {
        activity.registerPathListener(new PathListListener() {
            @Override
            public void onPathsLoaded(ArrayList<String> paths, boolean switched) {
		if (paths == null || paths.size() <= 0) return;
		if (itemsByPath == null) return;
                if (activity == null) return;
		
		// Ensures paths exists, because addPath writes to it.
		if (DeviceBlockManager.this.paths == null) DeviceBlockManager.this.getPaths();
		
                for (String path : paths) {
                    addPath(path);
                }

                if (switched) {
                    // Making a hidden USB block unclickable is what lets buildItems drop it from
                    // the secondary group.
                    for (String path : itemsByPath.keySet()) {
                        if (PathUtils.isUsbPath(path)) {
                            HomeBlock block = itemsByPath.get(path);
                            if (block instanceof SdcardBlock) {
                                SdcardBlock sdCardBlock = (SdcardBlock) block;
                                if (!sdCardBlock.isVisible()) {
                                    sdCardBlock.setClickable(false);
                                }
                            }
                        }
                    }
                }

                // The running pass measures a snapshot of the old blocks. Clearing it lets the
                // next startSizeTask measure the new set, since startSizeTask does nothing while a
                // task is set.
                synchronized (taskLock) {
                    if (sizeTask != null) {
                        sizeTask.cancel();
                        sizeTask = null;
                    }
                }
                requestRefresh();
            }

            @Override
            public void onPathsRemoved(ArrayList<String> paths) {
		if (paths == null || paths.size() <= 0) return;
		if (itemsByPath == null) return;
                if (activity == null) return;
		
		if (DeviceBlockManager.this.paths == null) DeviceBlockManager.this.getPaths();

                boolean update = false;
                for (String path : paths) {
                    if (removePath(path)) {
                        update = true;
                    }
                }

                // Without a real removal the running pass and the views are left alone.
                if (!update) {
                    return;
                }

                synchronized (taskLock) {
                    if (sizeTask != null) {
                        sizeTask.cancel();
                        sizeTask = null;
                    }
                }

                requestRefresh();
            }
        });
    }

    /**
     * Returns true if either the map or the display list held the path.
     */
    private boolean removePath(String path) {
        boolean update = false;
        if (itemsByPath != null && itemsByPath.containsKey(path)) {
            itemsByPath.remove(path);
            update = true;
        }

        if (paths != null && paths.contains(path)) {
            paths.remove(path);
            update = true;
        }

        return update;
    }

    public void reloadStorageSizes() {
        startSizeTask();
        postSizeUpdate();
    }

    private void startSizeTask() {
        synchronized (taskLock) {
            if (sizeTask == null) {
                // The calculator copies the current blocks, so blocks added later are measured
                // only by a later task.
                sizeTask = new SizeCalculator(itemsByPath.values());
                BackgroundExecutor.execute(sizeTask);
            }
        }
    }

    /**
     * Runs on the main thread. The cast holds because addPath is the only place that puts blocks
     * into the map, and it only creates SdcardBlocks. A result for a path removed meanwhile is
     * ignored.
     */
    private void applySizeInfo(SizeInfo sizeInfo) {
        String path = sizeInfo.path;
        SdcardBlock block = (SdcardBlock) itemsByPath.get(path);
        if (block == null) {
            return;
        }
        String usbPath = sizeInfo.path;
        // A USB device becomes usable once it reports a nonzero total. Its label is the configured
        // display name, or the device's own name when there is none and the device is found.
        if (PathUtils.isUsbPath(usbPath) && sizeInfo.totalSize > 0) {
            block.setEnabled(true);
            String label = AppConfig.getDisplayName(usbPath);
            block.updateLabel(TextUtils.isEmpty(label) && PathUtils.isUsbPath(usbPath)
                    && UsbFsUtils.findUsbDevice(usbPath) != null ? UsbFsUtils.findUsbDevice(usbPath).getName() : label);
        }

        block.updateProgress(sizeInfo.usedSize, sizeInfo.totalSize);
        block.setUsage(sizeInfo.usedSize, sizeInfo.totalSize);
    }

    private View createDivider() {
        View divider = new View(activity);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.c_4cffffff));
        return divider;
    }


    /**
     * Posted right after the size task starts, not after it finishes, so the footer text is
     * updated independently of the measured sizes. The update is skipped once the activity is
     * finishing.
     */
    private void postSizeUpdate() {
        StringUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (footerItem != null) {
                    footerItem.updateText();
                }
            }
        });
    }

    /**
     * Only the block for the current path is recolored. Nothing happens when that path has no
     * block.
     */
    public void setSelectedProgress(int color) {
        String currentPath = ClipboardHolder.getCurrentPath();
        SdcardBlock block = (SdcardBlock) itemsByPath.get(currentPath);
        if (block != null) {
            block.setProgressColor(color);
        }
    }

    public void setListener(SpaceUpdateListener listener) {
        this.listener = listener;
    }

    public interface SpaceUpdateListener {
        void onSizeUpdated(boolean selectedPath, SizeInfo sizeInfo);
    }

    private int getDeviceLayoutId() {
        return R.layout.block_item_device;
    }

    /**
     * usedSize and totalSize share one unit: whatever the USB call returns, or the block size
     * times the block count for other paths.
     */
    public static class SizeInfo {
        String path;
        public long usedSize;
        public long totalSize;
    }

    /**
     * Measures each block's path off the main thread and posts every result to the main thread.
     * The collection is copied at creation, and cancelled is volatile because cancel is called
     * from other threads.
     */
    private class SizeCalculator implements Runnable {
        private ArrayList<HomeBlock> items;
        private volatile boolean cancelled = false;

        public SizeCalculator(Collection<HomeBlock> collection) {
            items = new ArrayList<HomeBlock>(collection);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                // Read once, so the whole pass compares against the same current path.
                final String currentPath = ClipboardHolder.getCurrentPath();
                for (int i = 0; i < items.size(); i++) {
                    String path = ((SdcardBlock) items.get(i)).getPath();

                    final SizeInfo sizeInfo = new SizeInfo();
                    sizeInfo.path = path;
                    if (PathUtils.isUsbPath(path)) {
                        long[] sizes = {0, 0};
                        try {
                            sizes = UsbFsUtils.getUsageSizes(path);
                        } catch (UsbFsException e) {
                            // Other USB errors fall through with sizes {0, 0}, which gives a 0 of
                            // 0 result.
                            if (e.errorCode == UsbFsException.ERROR_CODE.USB_ERROR_TYPE_NOT_SUPPORTED) {
                                // Unsupported USB device: show it without usage and go on with the next block
                                StringUtils.postToMain(new Runnable() {

                                    @Override
                                    public void run() {
                                        SdcardBlock block = (SdcardBlock) itemsByPath.get(sizeInfo.path);
                                        if (block == null) {
                                            return;
                                        }
                                        String usbPath = sizeInfo.path;
                                        boolean wasVisible = block.isVisible();
                                        block.setEnabled(true);
                                        String label = AppConfig.getDisplayName(usbPath);
                                        block.updateLabel(TextUtils.isEmpty(label) && PathUtils.isUsbPath(usbPath)
                                                && UsbFsUtils.findUsbDevice(usbPath) != null
                                                ? UsbFsUtils.findUsbDevice(usbPath).getName() : label);
                                        block.updateProgress(0l, 0l);
                                        block.setVisible(false);
                                        // Only the first hide of a block triggers a rebuild, so
                                        // buildItems and the click handler pick up the new state.
                                        if (wasVisible) {
                                            requestRefresh();
                                        }
                                    }
                                });
                                // The measurement pass skips the unsupported device, so paths
                                // after it are still measured.
                                continue;
                            }
                        }

                        // The arithmetic treats sizes[0] as free space and sizes[1] as total; for
                        // example, 30 and 100 give used 70 of 100.
                        sizeInfo.usedSize = (sizes[1] - sizes[0]);
                        sizeInfo.totalSize = sizes[1];
                    } else {
                        long[] sizes = FileSizeFormatter.getBlockStats(path);
                        // Treated as total blocks, free blocks and block size: 1000, 400 and 4096
                        // give used 2457600 of 4096000.
                        sizeInfo.usedSize = (sizes[0] - sizes[1]) * sizes[2];
                        sizeInfo.totalSize = sizes[0] * sizes[2];
                    }

                    // Checked after each measurement, so a cancelled pass posts nothing further
                    // but may still finish the current measurement.
                    if (cancelled) {
                        return;
                    }
                    // Tells the listener whether this result is for the current path.
                    final boolean sameDevice = PathUtils.isSamePath(path, currentPath);
                    StringUtils.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            applySizeInfo(sizeInfo);
                            if (listener != null) {
                                listener.onSizeUpdated(sameDevice, sizeInfo);
                            }
                        }
                    });
                }

                synchronized (taskLock) {
                    // Clears the field only if it still points to this task, so a cancelled task
                    // that finishes late cannot null a newer one.
                    if (sizeTask == SizeCalculator.this) {
                        sizeTask = null;
                    }
                }
            } catch (Exception ex) {
                // Also cleared on failure, so later startSizeTask calls can start a new pass.
                synchronized (taskLock) {
                    if (sizeTask == SizeCalculator.this) {
                        sizeTask = null;
                    }
                }
            }
        }
    }
}
