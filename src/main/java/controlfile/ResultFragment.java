/*
 * Shows an analysis result as a grouped, selectable list. reloadFiles flattens list-shaped or
 * map-shaped groups into items tagged with a group index, skipping empty groups. For the
 * "duplicate" group it also drops single-file groups. GroupDecoration reads those indices to draw
 * a wider band where a group ends. Deleting duplicates goes through a confirmation and
 * CacheCleaner, and removeItems refreshes neighbouring rows so the bands stay correct.
 */
package controlfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 分析结果列表
 */
public class ResultFragment extends AnalysisResultBaseFragment {
    /**
     * Reads the adapter's items to size the gap below each row.
     */
    private GroupDecoration decoration;

    @Override
    protected void setupDecoration() {
        decoration = new GroupDecoration(getActivity());
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void reloadFiles() {
        result = AnalysisCtrl.getResult(analysisPath, groupName, analysisId);
        if (result == null) {
            items = new ArrayList<>();
            return;
        }

        List<AnalysisListAdapter.ListItem> data = new ArrayList<>();

        if (result instanceof ListGroupResult) {
            List<List<FileItem>> list = ((ListGroupResult) result).getGroups();
            if (list != null) {
                // Only non-empty groups advance the index, so indices stay consecutive. In
                // "duplicate" mode a single-file group still takes an index even though its rows
                // are dropped.
                int index = 0;
                for (List<FileItem> group : list) {
                    if (group == null || group.size() == 0) {
                        continue;
                    }

                    addGroup(group, data, index);
                    index++;
                }
            }

            items = data;
        } else if (result instanceof MapGroupResult) {
            Map<String, List<FileItem>> map = ((MapGroupResult) result).getGroups();
            if (map != null) {
                int index = 0;
                // Group order on screen follows the map's key iteration order.
                for (String key : map.keySet()) {
                    List<FileItem> group = map.get(key);
                    if (group == null || group.size() == 0) {
                        continue;
                    }

                    addGroup(group, data, index);
                    index++;
                }
            }

            items = data;
        } else {
            // Other result types fall back to the base class loading.
            super.reloadFiles();
        }
    }

    /**
     * Wraps each file with its group index. onGroupLoaded is called for every non-empty group,
     * including a "duplicate" group that was left out for having one file.
     */
    private void addGroup(List<FileItem> list, List<AnalysisListAdapter.ListItem> dst, int index) {
        if (list == null || list.size() == 0) {
            return;
        }

        List<GroupedItem> groupItems = new ArrayList<>();
        for (FileItem file : list) {
            GroupedItem it = new GroupedItem();
            it.selected = false;
            it.file = file;
            it.groupIndex = index;

            groupItems.add(it);
        }
        if (groupName.equals("duplicate")) {
            if (groupItems.size() > 1) {
                dst.addAll(groupItems);
            }
        } else {
            dst.addAll(groupItems);
        }

        onGroupLoaded(list);
    }

    @Override
    protected void moveFiles(Collection<AnalysisListAdapter.ListItem> selected, List<FileItem> files) {
        if ("duplicate".equals(groupName)) {
            // True when every row is selected, which adds the delete-all warning. With 5 rows and
            // 5 selected the warning shows; with 4 selected it does not.
            final boolean all = (adapter.getItemCount() == adapter.getSelectedCount());
            FileTransferUtils.confirmDelete((SceneHost) getActivity(),
                    files,
                    all ? getString(R.string.delete_all_duplicate_file_warning) : null,
                    null,
                    new FileTransferUtils.DeleteCallback() {
                        @Override
                        public void onConfirmed(List<FileItem> files) {
                            // After confirmation, deletion runs through CacheCleaner with
                            // operationCallback, the rows are removed at once, and whether
                            // everything was deleted is logged.
                            CacheCleaner.getInstance().delete(files, operationCallback);
                            removeItems(selected);
                            StatisticsManager.getInstance().logEvent("as_dup_del_all", String.valueOf(all));
                        }
                    });
        } else {
            super.moveFiles(selected, files);
        }
    }

    /**
     * For each item still in the adapter, signals its removal and marks both neighbours changed.
     * The removal is committed once, after all notifications. The list then scrolls to the start
     * and the empty view is updated.
     */
    @Override
    public void removeItems(Collection<AnalysisListAdapter.ListItem> items) {
        beginChanges();
        for (AnalysisListAdapter.ListItem it : items) {
            int pos = adapter.getPosition(it);
            if (pos == -1) {
                continue;
            }

            // Neighbours are refreshed because the band below a row depends on the row after it.
            int prev = pos - 1;
            int next = pos + 1;

            if (prev >= 0) {
                adapter.notifyItemChanged(prev);
            }

            adapter.notifyItemRemoved(pos);

            if (next < adapter.getItemCount()) {
                adapter.notifyItemChanged(next);
            }
        }
        adapter.commitRemoval();
        scrollToStart();
        // Passes true when rows remain.
        updateEmptyView(adapter.getItemCount() != 0);

        finishChanges();
    }

    @Override
    public boolean isSelectMode() {
        return true;
    }

    /**
     * Rows from the same group share this value, and the decoration compares it between adjacent
     * rows.
     */
    class GroupedItem extends AnalysisListAdapter.ListItem {
        public int groupIndex;
    }

    class GroupDecoration extends RecyclerView.ItemDecoration {

        /**
         * In dp; converted to px in the constructor.
         */
        private int dividerHeight = 1;

        private Drawable background;
        private Drawable divider;
        /**
         * When true, the first row also gets a band above it, both in offsets and in drawing.
         */
        private boolean headerOnTop = false;

        private int dividerWidth;
        private int groupSpacing;

        public GroupDecoration(Context context) {
            background = new ColorDrawable(context.getResources()
                    .getColor(R.color.analysis_result_list_header_color));
            // The divider reuses the header-colour drawable.
            divider = background;
            dividerWidth = DensityUtil.dpToPx(context, dividerHeight);
            groupSpacing = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        }

        /**
         * Draws a band below each visible child, the same height getItemOffsets reserved:
         * groupSpacing where the row ends its group, otherwise dividerWidth.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();

            int defaultHeight = dividerWidth;

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);

                // Example: with a 1 dp divider and dp_10 spacing, a row whose next row belongs to
                // another group gets the 10 dp band, and other rows get 1 dp.
                int offset1 = isGroupStart(position) ? groupSpacing : defaultHeight;

                if (headerOnTop) {   //处理第一个Item的Divider
                    if (i == 0) {
                        divider.setBounds(left, child.getTop() - offset1, right, child.getTop());
                        divider.draw(c);
                    }
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + offset1;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // NO_POSITION (-1) is treated as not ending a group, so the row gets the thin band.
            int adapterPosition = parent.getChildAdapterPosition(view);

            int defaultHeight = dividerWidth;

            int height = isGroupStart(adapterPosition) ? groupSpacing : defaultHeight;

            if (headerOnTop && adapterPosition == 0) {
                outRect.set(0, height, 0, height);
            } else {
                outRect.set(0, 0, 0, height);
            }
        }

        /**
         * True when this row and the next are both grouped items with different group indices,
         * meaning this row is the last of its group. Negative positions and null items give false.
         */
        private boolean isGroupStart(int position) {

            if (position < 0) {
                return false;
            }

            GroupedItem itemAt0 = getGroupItem(position);
            GroupedItem itemAt1 = getGroupItem(position + 1);

            return itemAt0 != null && itemAt1 != null && itemAt0.groupIndex != itemAt1.groupIndex;
        }

        /**
         * The cast relies on the adapter holding items made by addGroup.
         */
        private GroupedItem getGroupItem(int position) {
            return (GroupedItem) adapter.getItem(position);
        }
    }
}
