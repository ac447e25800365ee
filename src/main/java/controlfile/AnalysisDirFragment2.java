/*
 * Shows an analysis result as a folder tree the user can browse. A stack of path entries records
 * the folder open at each level and the scroll position to return to; its bottom entry has a null
 * folder and stands for the result's top-level file list. Opening a folder pushes an entry, back
 * pops one, and an address bar click cuts the stack down to a level; each of these ends in
 * onReload. reloadFiles fills the list for the top entry, and refreshContent redraws the list,
 * footer and address bar, then restores that entry's scroll. A long click starts selection mode,
 * which stops folder browsing until back or navigation leaves it.
 */
package controlfile;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.esclasses.ESHorizontalScrollView;
import com.manager.explorer.ui.addressbar.AdvancedAddressBar;
import com.manager.explorer.ui.addressbar.style.AddressBarStyle;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 描述：分析插件统计结果 - 目录
 */
public class AnalysisDirFragment2 extends AnalysisResultBaseFragment implements SelectableAdapter.OnItemLongClickListener {
    /**
     * Index 0 is the root entry with a null folder, and each deeper entry holds one CacheEntry
     * folder; the stack stays null until initPath runs.
     */
    private Stack<PathEntry> pathStack = null;
    /**
     * The footer text is written only once, so it keeps the sizes from the first refresh.
     */
    private boolean footerShown = false;


    //底部信息footer
    private View footerView;
    private TextView totalText;
    private TextView usedText;
    private TextView availText;
    private TextView categoryText;

    /**
     * Top-level items of the result; buildPathSegments also uses them to find which top-level item
     * a folder path lies under.
     */
    private List<FileItem> files;
    /**
     * Byte sums set in loadAnalysis: usedSize adds the top-level item sizes, freeSpace adds the
     * free space of the measured storages, and totalSize is their sum, raised to the storages'
     * reported total when that is larger.
     */
    private long totalSize;
    private long usedSize;
    private long freeSpace;
    private Handler handler = new Handler();
    private AdvancedAddressBar addressBar;
    private ESHorizontalScrollView scrollView;
    /**
     * Label of the first address bar segment: "/" unless analysisPath is a local path other than
     * "/", in which case it is the path's last name component.
     */
    private String rootName = "/";
    /**
     * Tracks the adapter's selectable state; the base class reads it through isSelectMode to
     * decide whether the selection menu entries may show.
     */
    protected boolean selectMode = false;

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        footerView = root.findViewById(R.id.analysis_fragment_dir_grid_footer);
        totalText = (TextView) root.findViewById(R.id.analysis_fragment_dir_grid_footer_total_tv);
        usedText = (TextView) root.findViewById(R.id.analysis_fragment_dir_grid_footer_used_tv);
        availText = (TextView) root.findViewById(R.id.analysis_fragment_dir_grid_footer_avail_tv);
        categoryText = (TextView) root.findViewById(R.id.info3);
        initAddressBar(root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_fragment_dir_grid;
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        selectMode = false;
        adapter.setSelectable(false);
        adapter.setLongClickListener(this);
    }

    /**
     * Makes initPath run only once, so later calls such as the storage listener's refresh keep the
     * current stack and position.
     */
    boolean initialized = false;

    @Override
    protected void initPath() {
        if (initialized) {
            return;
        }
        pathStack = new Stack<>();
        // 根目录对应的 entry
        PathEntry entry = new PathEntry();
        entry.folder = null;
        entry.position = 0;
        pathStack.push(entry);
        // For example, an analysisPath of "/storage/emulated/0/DCIM" makes rootName "DCIM".
        if (!TextUtils.isEmpty(analysisPath) && !analysisPath.equals("/") && PathUtils.isLocalPath(analysisPath)) {
            File f = new File(analysisPath);
            rootName = f.getName();
        }
        onReload();
        initialized = true;
    }

    /**
     * 从这里开始获取数据
     */
    private void loadAnalysis() {
        // A null result leaves an empty list and returns before the sizes are reset or showFiles
        // runs.
        result = AnalysisCtrl.getResult(analysisPath, groupName, analysisId);
        if (result == null) {
            items = new ArrayList<>();
            return;
        }
        files = result.getFiles();
        freeSpace = 0;
        totalSize = 0;
        usedSize = 0;
        long total = 0;
        List<String> paths = new ArrayList<String>();
        // For "/" the space of every storage root is summed; otherwise only the volume that holds
        // analysisPath is measured.
        if (analysisPath.equals("/")) {
            paths = PathUtils.getStorageRoots();
        } else {
            paths.add(analysisPath);
        }
        for (String dir : paths) {
            File file = new File(dir);
            freeSpace += file.getFreeSpace();
            total += file.getTotalSpace();
        }
        if (files != null && files.size() > 0) {
            for (FileItem entity : files) {
                usedSize += entity.getSize();
            }
        }
        // Example: 3 GB used plus 10 GB free gives 13 GB, but if the volumes report 32 GB in
        // total, totalSize becomes 32 GB.
        totalSize = usedSize + freeSpace;
        if (totalSize < total) {
            // 出现空间测量的问题
            totalSize = total;
        }
        showFiles(files);
    }

    /**
     * Wraps each FileItem in a SizedItem that carries the current totalSize. The shared items list
     * is cleared and refilled in place when it exists, so the same list object is kept.
     */
    private void showFiles(List<FileItem> files) {
        onFilesLoaded(files);
        List<AnalysisListAdapter.ListItem> size = new ArrayList<>();
        synchronized (size) {
            if (files != null) {
                for (FileItem file : files) {
                    SizedItem item = new SizedItem();
                    item.selected = false;
                    item.file = file;
                    item.totalSize = this.totalSize;
                    size.add(item);
                }
            }
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<>();
            }
            items.addAll(size);

        }
    }

    @Override
    protected void reloadFiles() {
        // The root entry reloads the whole analysis result and recomputes the sizes; a deeper
        // entry only lists the cached folder's children.
        PathEntry entry = pathStack.peek();
        CacheEntry file = entry.folder;
        if (file == null) {
            loadAnalysis();
        } else {
            List<FileItem> files = file.getChildren();
            // 文件是目录
            showFiles(files);
        }
    }

    /**
     * The steps run in this order: clear the adapter, fill the footer, let the base class hand
     * over the new items, update the address bar, then scroll, so the saved position refers to
     * rows that already exist.
     */
    @Override
    protected void refreshContent() {
        this.adapter.clear();
        updateFooter();
        super.refreshContent();
        updateAddressBar();
        restoreScroll();

    }

    @Override
    public void onItemClick(AnalysisListAdapter.ListItem item) {
        FileItem file = item.file;
        if (file == null) return;
        // In selection mode a click goes to the base handler instead of opening a folder.
        if (adapter.getSelectable()) {
            // 选择模式下 不处理 浏览目录
            super.onItemClick(item);
            return;
        }
        if (file instanceof CacheEntry) {
            CacheEntry fs = (CacheEntry) file;
            // 要进入新的目录 ： 先保存对当前目录的访问信息
            int[] last = saveScrollPosition();
            pushPath(fs, last);
        } else {
            super.onItemClick(item);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode, then climbs one folder level. Only at the root does it
        // fall through to the base class.
        if (adapter.getSelectable()) {
            selectMode = false;
            adapter.setSelectable(false);
            adapter.deselectAll();
            return true;
        }
        boolean popPath = popPath();
        if (popPath) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * 文件夹层次向上溯源 如到达根目录 则返回false。
     *
     * @return true 如果成功”退“回到父文件夹
     */
    private boolean popPath() {
        // A size of 1 means only the root entry is left, which is never popped.
        if (pathStack == null || pathStack.isEmpty() || pathStack.size() == 1) {
            return false;
        }
        pathStack.pop();
        onReload();
        return true;
    }

    /**
     * 探索新的目录
     *
     * @param f 探索的目录
     * @param v 探索前的越一次访问信息
     */
    private void pushPath(CacheEntry f, int[] v) {

        PathEntry pe = new PathEntry();
        pe.folder = f;
        // The new level starts at the top; its own position is written only when the user leaves
        // it.
        pe.position = 0;
        applyPath(pe, v, true);
    }

    /**
     * 通指定的 N 返回到路径栈的某一层
     *
     * @param idx 路径栈元的索引 （0为root 依次递增）
     */
    private void navigateTo(int idx, int[] lastPosition) {
        // An index beyond the stack is ignored.
        if (pathStack == null || pathStack.size() <= idx) {
            return;
        }

        PathEntry fs = pathStack.elementAt(idx);
        // 清理堆栈
        while ((pathStack.size() - 1) > idx) {
            pathStack.pop();
        }

        // Hands the entry's own stored position back in, so applyPath rewrites the same values
        // into it and restoreScroll returns there.
        applyPath(fs, new int[]{fs.position, fs.offset}, false);
    }

    /**
     * Leaves selection mode, then stores lastPosition in the current top entry before any push, so
     * the saved scroll belongs to the level shown before the change.
     */
    private void applyPath(PathEntry p, int[] lastPosition, boolean newPath) {

        if (adapter.getSelectable()) {
            selectMode = false;
            adapter.setSelectable(false);
            adapter.deselectAll();
        }

        PathEntry lastEntry = pathStack.peek();
        lastEntry.position = lastPosition[0];
        lastEntry.offset = lastPosition[1];

        if (p != null && newPath) {
            pathStack.push(p);
        }

        onReload();
    }

    @Override
    public void onItemLongClick(int position, AnalysisListAdapter.ListItem item) {
        // A long click while already selecting is ignored; otherwise selection starts, all rows
        // redraw, and the pressed row becomes the first selected one.
        if (adapter.getSelectable()) {
            // 已经处于选择状态 不再处理
            return;
        }
        selectMode = true;
        adapter.setSelectable(true);
        adapter.notifyDataSetChanged();
        adapter.toggleSelection(item, position);
    }

    private void updateFooter() {
        if (footerShown) {
            return;
        }
        footerShown = true;
        totalText.setText(getResString(R.string.diskusage_total_size) + FileSizeFormatter.formatSize(totalSize));
        usedText.setText(getResString(R.string.diskusage_used) + FileSizeFormatter.formatSize(usedSize));
        availText.setText(getResString(R.string.diskusage_avail) + FileSizeFormatter.formatSize(freeSpace));
        categoryText.setText(getResString(R.string.category_file) + "/" + getResString(R.string.category_folder));
    }

    private void initAddressBar(View root) {
        addressBar = (AdvancedAddressBar) root.findViewById(R.id.address_bar);
        scrollView = (ESHorizontalScrollView) root.findViewById(R.id.scrollView);

        AddressBarStyle s = new AddressBarStyle();
        s.background = getRes().getDrawable(R.color.transparent);
        s.pressedBackground = getRes().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        s.textColorRes = R.color.c_66000000;
        s.showBorder = false;
        s.margin = 0;
        s.arrow = getRes().getDrawable(R.drawable.arrow_gray);

        View ab = root.findViewById(R.id.addressbar_analyse);
        ab.setVisibility(View.GONE);
        addressBar.setDrawableRes(s);
        addressBar.setIsBroadMode(true);
        addressBar.setIsScreenSwitching(true);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View v, int index, int allnum) {
                Logger.info("analysisDir", " onclick address bar index = " + index + " , count = " + allnum);
                // The last segment is the folder already shown, so a click on it does nothing; the
                // index is used directly as the path stack index.
                if (index < (allnum - 1)) {
                    int[] lastPosition = saveScrollPosition();

                    navigateTo(index, lastPosition);
                }
            }
        });
        updateAddressBar();
    }

    private void updateAddressBar() {
        addressBar.setIsScreenSwitching(false);
        if (pathStack == null || pathStack.isEmpty()) {
            addressBar.setDisplayPaths(rootName);
        } else {
            PathEntry peek = pathStack.peek();
            CacheEntry folder = peek.folder;
            if (folder == null) {
                addressBar.setDisplayPaths(rootName);
            } else {
                String p = folder.getPath();
                String[] displayPaths = buildPathSegments(p);
                addressBar.setDisplayPaths(displayPaths);
            }
        }
        // Posted so the scroll runs after the new segments are laid out, keeping the deepest
        // segment in view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Example: with a top-level item "/sdcard/Music" and folder "/sdcard/Music/a/b", the prefix
     * "/sdcard/Music/" is cut off and the result is [rootName, "Music", "a", "b"]. Returns null
     * when no top-level item matches.
     */
    private String[] buildPathSegments(String absolutePath) {

        if (TextUtils.isEmpty(absolutePath) || files == null || files.isEmpty()) {
            return new String[]{rootName};
        }
        for (FileItem file : files) {
            String e = file.getPath();
            if (absolutePath.equals(e)) {
                return new String[]{rootName, file.getName()};
            } else if (absolutePath.startsWith(e.endsWith("/") ? e : e + "/")) {
                // 去掉前缀（按字面而不是正则）
                String[] path = absolutePath.substring(e.endsWith("/") ? e.length() : e.length() + 1).split("/");
                int id = 0;
                String[] pathFull = new String[path.length + 2];
                pathFull[id++] = rootName;
                pathFull[id++] = file.getName();
                for (; id < pathFull.length; ++id) {
                    pathFull[id] = path[id - 2];
                }
                return pathFull;
            }
        }
        return null;
    }

    private void restoreScroll() {
        PathEntry p = pathStack.peek();
        final int position = p.position;
        final int offset = p.offset;
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    private int[] saveScrollPosition() {
        int[] ints = new int[2];
        // Uses the first attached child: its adapter position and top pixel offset. An empty list
        // gives 0, 0.
        View lastVisiableView = layoutManager.getChildAt(0);
        if (lastVisiableView != null) {
            int position = layoutManager.getPosition(lastVisiableView);
            int offset = lastVisiableView.getTop();
            ints[0] = position;
            ints[1] = offset;
        } else {
            ints[0] = 0;
            ints[1] = 0;
        }
        return ints;
    }

    @Override
    protected void scrollToStart() {
        super.scrollToStart();
        offsetView(scrollView, 0);
    }

    /**
     * One level of the path stack: its folder, plus the row and pixel offset to scroll back to.
     */
    private class PathEntry {
        CacheEntry folder;
        int position;
        int offset;
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    protected void onScrolled2(int dx, int dy) {
        super.onScrolled2(dx, dy);
        int[] location = new int[2];
        scrollView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        float y = location[1];
        Logger.d("y = " + y);
        // The address bar is only offset while its on-screen y differs from anchorY.
        if (anchorY != y)
            offsetView(scrollView, dy);
    }

    /**
     * A list row that also carries the total byte size measured for the whole result.
     */
    public class SizedItem extends AnalysisListAdapter.ListItem {
        public long totalSize;
    }
}
