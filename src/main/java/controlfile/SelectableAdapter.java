/*
 * Backs a RecyclerView of analysis entries that can be selected one at a time or in bulk. The list
 * lives in items, while selectedItems maps each selected row position to its entry and
 * selectedSize keeps the sum of their sizes; each mutation updates both, and toggles, bulk
 * operations and clearSelection report the total through SelectionListener. Taps toggle one row on
 * the UI thread, while selectAll, deselectAll and selectRange rebuild the selection on a
 * BackgroundExecutor thread and then post notifyDataSetChanged to the UI thread, with the loading
 * flag dropping any second bulk request until the first finishes. Row layouts depend on viewMode
 * and the current path.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.viewholders.AnalysisDirHolder;
import com.manager.explorer.pop.app.analysis.viewholders.AnalysisImageHolder;
import com.manager.explorer.pop.app.analysis.viewholders.FileItemViewHolder;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileMode;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected CopyOnWriteArrayList<AnalysisListAdapter.ListItem> items;
    /**
     * Keys are row positions, so a removal must shift later keys down (see shiftSelection) or they
     * would point at the wrong rows.
     */
    protected SortedMap<Integer, AnalysisListAdapter.ListItem> selectedItems;
    /**
     * Sum of the selected entries' sizes, each negative size counted as zero.
     */
    protected AtomicLong selectedSize = new AtomicLong();
    protected SelectionListener selectionListener;
    /**
     * Handed to each holder at bind time and returned from the long-click handler.
     */
    protected boolean selectable = true;
    protected OnItemLongClickListener longClickListener;
    /**
     * Only modes 4 and 6 change the view type; any other value yields typeDefault.
     */
    protected int viewMode;
    protected String path;
    //默认的类型
    public final int typeDefault = 0;
    //文件夹
    public final int typeDir = 1;
    //相册文件夹
    public final int typeFolder = 2;
    public final int typeImage = 3;
    protected String category;
    private boolean showExtra = false;
    private int iconHeight;
    private int iconWidth;
    /**
     * Set when a bulk job starts and cleared on the UI thread when it ends, or on the worker when
     * selectRange finds nothing to fill.
     */
    private boolean loading = false;
    /**
     * Initialize the adapter
     */
    public SelectableAdapter(Context context, int mode, String category) {
        this.context = context;
        this.items = new CopyOnWriteArrayList<>();
        // A tap's toggle on the UI thread may meet a bulk selection on its worker thread.
        this.selectedItems = new ConcurrentSkipListMap<>();
        this.viewMode = mode;
        this.category = category;
    }

    @Override
    public int getItemViewType(int position) {
        AnalysisListAdapter.ListItem item = getItem(position);
        // mode 4 shows every entry as a directory item
        if(viewMode == 4){
            return typeDir;
        }
        // Photo and album paths in mode 6 get image layouts, split into folder and image cells;
        // VirtualFile entries, a null path and other paths fall through to the default file row.
        if(viewMode == 6 && path !=null && (PathUtils.isPhotoPath(path) || PathUtils.isAlbumPath(path)) && !(item.file instanceof VirtualFile)){
            if(item.file.getFileType() == FileMode.DIRECTORY){
                return typeFolder;
            }else{
                return typeImage;
            }
        }
        return typeDefault;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        /**
         * 目录条目
         */
        if(i == typeDir){
            final View view = LayoutInflater.from(context).inflate(R.layout.analysis_result_dir_grid_item, viewGroup, false);
            return  new AnalysisDirHolder(view,this.category);
        }

        /**
         * 相册条目
         */
        if(i == typeImage){
            final View view = LayoutInflater.from(context).inflate(R.layout.analysis_detail_grid_view_image_file_item, viewGroup, false);
            return  new AnalysisImageHolder(view);
        }

        /**
         * 相册 图库目录条目
         */
        if(i == typeFolder){
            final View view = LayoutInflater.from(context).inflate(R.layout.grid_view_image_folder_item, viewGroup, false);
            return  new AnalysisImageHolder(view);
        }

        final View view = LayoutInflater.from(context).inflate(R.layout.analysis_result_file_grid_item, viewGroup, false);
        return new FileItemViewHolder(view,this.category);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AnalysisListAdapter.ListItem item = getItem(position);
        final View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when tapped rather than captured at bind time, because
                // rows may have moved since this holder was bound.
                int pos = getPosition(item);
                toggleSelection(item,pos);
            }
        };

        // Holders that are neither image nor file holders get no item data here, only the row
        // handlers below.
        if(viewHolder instanceof AnalysisImageHolder){
            AnalysisImageHolder holder = (AnalysisImageHolder) viewHolder;

            holder.setIconWidth(this.iconWidth);
            holder.setIconHeight(this.iconHeight);
            holder.setShowExtra(this.showExtra);
            holder.bindImageItem(position,item,getSelectable());
            holder.checkBox.setOnClickListener(clicker);
        }else if(viewHolder instanceof FileItemViewHolder){
            FileItemViewHolder fileItemViewHolder = (FileItemViewHolder) viewHolder;
            fileItemViewHolder.bindFileItem(item,getSelectable());
            fileItemViewHolder.checkBox.setOnClickListener(clicker);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionListener != null){
                    selectionListener.onItemClick(item);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null){
                    int pos = getPosition(item);
                    longClickListener.onItemLongClick(pos,item);
                }
                // Returning true tells the view the long press was consumed, so it is consumed
                // only while the adapter is selectable.
                return getSelectable();
            }
        });

    }

    /**
     * Toggle the selection state of an item
     *
     * @param item to toggle the selection of
     */
    public void toggleSelection(AnalysisListAdapter.ListItem item,int pos) {
        // Example: an unselected item of size 300 at row 2 becomes selected, key 2 maps to it and
        // the total rises by 300; a second toggle removes key 2 and subtracts 300 again. A
        // negative size counts as zero both ways, so the total stays in step.
        item.selected = !item.selected;
        long size = item.file.getSize();
        size = size > 0 ? size : 0;
        if(item.selected){
            this.selectedItems.put(pos,item);
            this.selectedSize.addAndGet(size);
        }else{
            this.selectedItems.remove(pos);
            this.selectedSize.addAndGet(-size);
        }
        if(this.selectionListener != null){
            selectionListener.onSelectionSizeChanged(this.selectedSize.get());
        }
        // Only this one row is rebound.
        notifyItemChanged(pos);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Linear search by equals; -1 when the entry is not in the list.
     */
    public int getPosition(AnalysisListAdapter.ListItem item){
        return items.indexOf(item);
    }
    /**
     * Get the data item associated with the specified position in the data set
     */
    public AnalysisListAdapter.ListItem getItem(int position){
        // Out-of-range positions give null rather than an exception.
        if(position < 0 || position >= items.size()){
            return null;
        }
        return this.items.get(position);
    }

    /**
     * Add a file item to the adapter
     */
    public void addItem(AnalysisListAdapter.ListItem item){
        // No notify call here or in setItems; the caller refreshes the view.
        this.items.add(item);
    }

    /**
     * Set all the file items to the adapter
     */
    public void setItems(List<AnalysisListAdapter.ListItem> items){
        // A null list leaves the current items unchanged.
        if(items != null){
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * Remove the file item
     */
    public int removeItem(AnalysisListAdapter.ListItem item){
        // Returns the removed index, or -1 when the entry is absent and nothing changes.
        int index = this.items.indexOf(item);
        if(index != -1){
            this.items.remove(index);
            // Only a selected item takes its size off the selected total, and leaves the selection.
            if(this.selectedItems.values().remove(item)){
                long size = item.file.getSize();
                size = size <= 0 ? 0 : size;
                this.selectedSize.addAndGet(-size);
            }
            shiftSelection(index);
        }
        return index;
    }

    public void removeItemAt(int index){
        // Bounds guard: -1 and positions at or past the end do nothing.
        if(index == -1 || index >= getItemCount()){
            return;
        }
        AnalysisListAdapter.ListItem item = this.items.remove(index);
        if(this.selectedItems.values().remove(item)){
            long size = item.file.getSize();
            size = size <= 0 ? 0 : size;
            this.selectedSize.addAndGet(-size);
        }
        shiftSelection(index);
    }

    /**
     * The selection is keyed by position: the selected rows after a removed row move up one.
     */
    private void shiftSelection(int index) {
        // Example: selected keys {1, 3, 5}, row 3 removed: its entry already left the map,
        // tailMap(3) holds {5}, which is copied, cleared and written back as {4}, giving {1, 4}.
        // The copy is needed because tailMap is a live view that clear() would empty.
        SortedMap<Integer, AnalysisListAdapter.ListItem> after = new TreeMap<>(selectedItems.tailMap(index));
        selectedItems.tailMap(index).clear();
        for (Map.Entry<Integer, AnalysisListAdapter.ListItem> entry : after.entrySet()) {
            selectedItems.put(entry.getKey() - 1, entry.getValue());
        }
    }

    /**
     * Drops the selected items from the list at once and clears the selection; the caller has
     * told the list which rows go.
     */
    public void commitRemoval() {
        // Removes by equals, so every list entry equal to a selected one goes.
        items.removeAll(selectedItems.values());
        clearSelection();
    }

    /**
     * Remove all the items
     */
    public void clear(){
        // Unlike clearSelection, this resets the total without calling the listener.
        this.items.clear();
        this.selectedItems.clear();
        this.selectedSize.set(0);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public Collection<AnalysisListAdapter.ListItem> getSelectedItems() {
        // A live view in ascending position order, not a copy.
        return selectedItems.values();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Clear selection
     */
    public void clearSelection() {
        selectedItems.clear();
        selectedSize.set(0);
        if(selectionListener != null){
            selectionListener.onSelectionSizeChanged(0);
        }
    }

    public long getSelectedSize() {
        return selectedSize.get();
    }

    /**
     * Select all
     */
    public void selectAll(){
        if(this.loading){
            return;
        }
        this.loading = true;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The selection is rebuilt from scratch with keys 0 to n-1; example: sizes 10, -1
                // and 5 give keys 0, 1, 2 and a total of 15.
                selectedSize.set(0);
                selectedItems.clear();
                int index = 0;
                for(AnalysisListAdapter.ListItem item : items){
                    item.selected = true;
                    long size = item.file.getSize();
                    size = size > 0 ? size : 0;
                    selectedItems.put(index,item);
                    selectedSize.addAndGet(size);
                    index++;
                }
                // Views and listeners are touched only on the UI thread, and loading is released
                // last, after the listener sees the final total.
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        if(selectionListener != null){
                            selectionListener.onSelectionSizeChanged(selectedSize.get());
                        }
                        loading = false;
                    }
                });
            }
        });


    }

    /**
     * Deselect all the items
     */
    public void deselectAll(){
        if(this.loading){
            return;
        }
        this.loading = true;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Each item's selected flag is cleared too, so the flags match the emptied map.
                selectedItems.clear();
                selectedSize.set(0);
                for(AnalysisListAdapter.ListItem item : items){
                    item.selected = false;
                }
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        if(selectionListener != null){
                            selectionListener.onSelectionSizeChanged(selectedSize.get());
                        }
                        loading = false;
                    }
                });

            }
        });

    }

    /**
     * Returns the range of the selected items
     */
    public int[] getSelectedRange(){
        // The map keeps keys sorted, so first and last are the lowest and highest selected
        // positions. Fewer than two selections give null.
        if(selectedItems.size() >= 2){
            int[] range = {selectedItems.firstKey(),selectedItems.lastKey()};
            return range;
        }
        return null;
    }

    /**
     * Select the range
     */
    public void selectRange(){
        if(loading){
            return;
        }
        loading = true;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Fills every row between the lowest and highest selected positions: with {2, 5}
                // selected, rows 2, 3, 4 and 5 end up selected and the total is recomputed from
                // them alone.
                int[] range = getSelectedRange();
                if(range != null){
                    selectedItems.clear();
                    selectedSize.set(0);
                    for(int i = range[0];i<=range[1];i++){
                        AnalysisListAdapter.ListItem item = items.get(i);
                        item.selected = true;
                        long size = item.file.getSize();
                        size = size > 0 ? size : 0;
                        selectedItems.put(i,item);
                        selectedSize.addAndGet(size);
                    }
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            if(selectionListener != null){
                                selectionListener.onSelectionSizeChanged(selectedSize.get());
                            }
                            loading = false;
                        }
                    });

                }else{
                    // With fewer than two selections nothing changes and no notify or listener
                    // call is made.
                    loading = false;
                }

            }
        });

    }

    /**
     * Return whether the selected range still contains unselected items
     */
    public boolean isRangeSelected(){
        if(selectedItems.size() <= 1){
            return false;
        }
        int[] range = getSelectedRange();
        if(range != null){
            // The range spans range[1] - range[0] + 1 rows, so a gap exists when the difference
            // alone reaches the count: {2, 5} gives 3 >= 2, true; {2, 3, 4, 5} gives 3 >= 4,
            // false.
            int unSelected = range[1] - range[0];
            return unSelected >= selectedItems.size();
        }
        return false;
    }


    public boolean getSelectable(){
        return this.selectable;
    }

    public void setSelectable(boolean selectable){
        this.selectable = selectable;
    }
    public void setPath(String path) {
        // Read only by getItemViewType, and only in mode 6.
        this.path = path;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setGridOptions(boolean showExtra,int iconHeight,int iconWidth){
        // Applied to image holders at their next bind; nothing is redrawn here.
        this.showExtra = showExtra;
        this.iconHeight = iconHeight;
        this.iconWidth = iconWidth;
    }

    public interface SelectionListener {
        /**
         * Receives the running total after each toggle, bulk operation or clearSelection.
         */
        void onSelectionSizeChanged(long size);
        /**
         * Called for a tap on the row itself, not its checkbox.
         */
        void onItemClick(AnalysisListAdapter.ListItem item);
    }

    public interface OnItemLongClickListener{
        /**
         * The position is looked up at press time.
         */
        void onItemLongClick(int position,AnalysisListAdapter.ListItem item);
    }


}
