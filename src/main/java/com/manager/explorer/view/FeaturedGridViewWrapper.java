/*
 * A grid or list page that holds a RecyclerView with empty, progress and content states, a
 * position-keyed selection and a cache of drag items for selected rows. The constructor calls
 * initViews, which finds the views in the layout, attaches a layout manager, a ContentAdapter and
 * a fast scroller, and then calls the onViewInitialized hook. Items reach the adapter through
 * setItems, and the adapter hands view creation and binding to an ItemFactory, which the caller
 * must set before the first bind. Every bound row sends clicks to onItemClick, which toggles
 * selectedItems in selection mode and otherwise forwards to the click listener. setColumnCount
 * picks the span count from the grid type, tablet flag, orientation and screen width in
 * millimetres.
 */
package com.manager.explorer.view;

import android.app.Activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.ui.drag.DragController;
import com.manager.explorer.ui.drag.DragGrid;
import com.manager.explorer.ui.drag.DragItem;
import com.manager.explorer.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.FlingChangeRecyclerView;
import com.manager.explorer.util.StringUtils;

import controlfile.DensityUtil;
import controlfile.HeaderItem;
import controlfile.ScrollEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * T is the item type held by the adapter's list and by the selection map. Subclasses can replace
 * createRecyclerView, createLayoutManager, setupAdapter and onViewInitialized to change how the
 * page is built.
 */
public abstract class FeaturedGridViewWrapper<T> extends BaseView {
        public static interface OnItemClickListener {//     在FeaturedGridViewWrapper类中定义了一个内部接口OnItemClickListener，用于处理项目点击事件。
            public void onItemClick(RecyclerView parent, View view, int position);//它提供了一个回调方法，允许在RecyclerView项目被点击时执行指定的操作。
        }
        /**
         * toggleSelection calls this only when the number of selected items has changed. It passes
         * a new list of the selected items in ascending position order.
         */
        public static interface OnDataChangedListener<T> {
            /**
             * Filter select list change notify//    泛型接口–类型为T，为的是让用户按照自己的类型编写
             *
             * @param selectedItems 选择列表
             */
            public void onChanged(List<T> selectedItems);
        }





        /**
         * Wall-clock milliseconds taken once, when the instance is built, and fixed after that.
         */
        public final long createTime = System.currentTimeMillis();

        public RecyclerView recyclerView;
        protected GridLayoutManager layoutManager;

        /**
         * Created in setupAdapter and kept for the life of the view. getItems and getItem still
         * check it for null.
         */
        protected ContentAdapter<T> adapter;
        protected View emptyView;
        protected TextView emptyTextView;
        /**
         * The empty-state views may be null when the layout lacks them, so every use checks for
         * null. The long-click listener declared on this line is read when a row is bound, so rows
         * bound earlier keep their old handler until they are bound again.
         */
        protected ImageView emptyImageView;        public OnItemLongClickListener itemLongClickListener;
        protected OnItemClickListener itemClickListener;
        /**
         * While true, a click on a row toggles its selection instead of calling itemClickListener.
         */
        public boolean selectionMode = false;
        /**
         * Keyed by adapter position. TreeMap keeps the keys sorted, so firstKey and lastKey give
         * the selection range and values() returns items in position order.
         */
        protected SortedMap<Integer, T> selectedItems = new TreeMap<Integer, T>();
        /**
         * When non-null, setItems passes it to the adapter, and the adapter then registers every
         * row it binds with it.
         */
        protected DragController dragController;        //缓存选中的图标项
        /**
         * Maps positionKey(position) to a DragItem that holds that position, the row's drag grid
         * view and its bounds as measured when the row was clicked.
         */
        protected Map<String, DragItem> dragGridMap = new HashMap<String, DragItem>();
        /**
         * Looked up in initViews and used with no null check afterwards, so the layout must
         * contain it.
         */
        protected LinearLayout progressView = null;
        /**
         * gridType on this line holds the last value passed to setColumnCount. It stays 0 until
         * that method is called.
         */
        protected TextView progressMessageView = null;        protected int gridType;
        protected VerticalRecyclerViewFastScroller fastScroller;
        /**
         * Stays false until showContent is called. The adapter observer shows the empty view only
         * after that, so an empty list before the first load shows no empty state.
         */
        protected boolean dataLoaded = false;
        protected OnDataChangedListener<T> dataChangedListener;
        /**
         * The context this view lives in, and the same as an activity when it is one; set before
         * initViews, so subclasses building their own views there can use them.
         */
        protected Context pageContext;
        /**
         * activity is null when the context is not an Activity, for example an application
         * context.
         */
        protected Activity activity;        public FeaturedGridViewWrapper(Context context) {
            super(context);
            this.pageContext = context;
            this.activity = context instanceof Activity ? (Activity) context : null;
            // initViews runs inside this constructor. A subclass override therefore runs before
            // the subclass's own field initializers, and any fields it assigns there can be
            // overwritten by them afterwards.
            initViews();
        }
        /**
         * Create grid view//    创建网格视图
         *
         * @return 网格视图
         */
        protected RecyclerView createRecyclerView() {
            // Returns null when the layout has no view with this id. initViews dereferences the
            // result, so the layout needs one.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.grid_view);
            if (recyclerView instanceof FlingChangeRecyclerView) {
                FlingChangeRecyclerView mRecyclerView = (FlingChangeRecyclerView) recyclerView;
                // Only the FlingChangeRecyclerView subtype takes a fling scale. A plain
                // RecyclerView skips this step.
                mRecyclerView.setFlingScale(0.85);
            }
            if (null != recyclerView) {
                recyclerView.addOnScrollListener(new ScrollEventListener());
            }
            return recyclerView;
        }
        /**
         * Initialize content views//   初始化内容视图
         */

        protected void initViews() {
            recyclerView = createRecyclerView();
            layoutManager = createLayoutManager();
            // The layout manager is attached first. setupAdapter reads recyclerView, so it must
            // run after recyclerView is assigned, and the fast scroller is found and bound only
            // after that.
            recyclerView.setLayoutManager(layoutManager);            setupAdapter();            fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);
            if (null != fastScroller) {
                fastScroller.setRecyclerView(recyclerView);
                // Below API 14 the fast scroller is hidden and the platform scroll bar is used.
                // Otherwise the scroller starts INVISIBLE and listens to scrolls, and the platform
                // bar is turned off so only one indicator shows.
                if (Build.VERSION.SDK_INT < 14) {
                    fastScroller.setVisibility(View.GONE);
                    recyclerView.setVerticalScrollBarEnabled(true);
                } else {
                    recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                    fastScroller.setVisibility(View.INVISIBLE);
                    recyclerView.setVerticalScrollBarEnabled(false);
                }
            }
            // The empty view on this line is looked up by the platform's android.R.id.empty id.
            recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);            emptyView = findViewById(android.R.id.empty);
            emptyImageView = (ImageView) findViewById(R.id.content_empty_iv);
            emptyTextView = (TextView) findViewById(R.id.content_empty_tv);
            // The empty view starts hidden and appears only through the adapter observer or
            // showEmptyView.
            hideEmptyView();            progressView = (LinearLayout) findViewById(R.id.progressView);
            // Looked up inside progressView, not in the whole page.
            progressMessageView = (TextView) progressView.findViewById(R.id.progressMessage);
            // The onViewInitialized hook runs last, so an override can use every view found above.
            progressView.setVisibility(View.GONE);            onViewInitialized();
        }
        /**
         * Setup data adapter//  初始化用data数据
         */

        protected void setupAdapter() {
            adapter = new ContentAdapter<T>();
            recyclerView.setAdapter(adapter);
            // Only onChanged is overridden, so only notifyDataSetChanged calls, such as those from
            // setItems and refresh, update the empty view. Range notifications like
            // notifyItemInserted leave it as it is.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {                @Override
                public void onChanged() {
                    super.onChanged();
                    // For example, setItems with an empty list before showContent keeps the empty
                    // view hidden. The same call after showContent shows it.
                    if (adapter.getItemCount() == 0
                            && dataLoaded) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            });
        }
        /**
         * Set item factory// ItemFactory是一个接口，用于创建项目视图和绑定数据到项目视图。
         *
         * @param itemFactory
         */

        public void setItemFactory(ItemFactory itemFactory) {
            // createGridViewHolder calls the factory directly, so this must be set before the
            // RecyclerView first asks for a view holder.
            adapter.setItemFactory(itemFactory);
        }
        /**
         * OnItemClickListener// OnItemClickListener接口（列表视图的监听器，实现文件的单击功能）
         *
         * @param l
         */

        public void setOnItemClickListener(OnItemClickListener l) {
            itemClickListener = l;
        }

        public OnItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        /**
         * Stored only. The adapter reads it each time a row is bound.
         */
        public void setOnItemLongClickListener(OnItemLongClickListener l) {
            itemLongClickListener = l;
        }
        /**
         * Set on touch listener// 设置触摸事件监听器
         *
         * @param l
         */

        public void setOnTouchListener(View.OnTouchListener l) {
            // One listener goes on the list, the empty view and the progress view, so touches are
            // caught whichever state is showing.
            recyclerView.setOnTouchListener(l);
            if (null != emptyView) {
                emptyView.setOnTouchListener(l);
            }
            progressView.setOnTouchListener(l);
        }
        public void setItems(List<T> list) {
            // The drag controller must reach the adapter before the items do, so the binds that
            // follow the data change register their rows. A null controller leaves the adapter's
            // current one in place.
            if (null != dragController) {
                adapter.setDragController(dragController);
            }
            // The adapter keeps this list object itself, not a copy, so later changes to it appear
            // after the next refresh.
            adapter.setItems(list);
        }
        public List<T> getItems() {
            List<T> list = null;
            if (adapter != null) {
                list = adapter.getItems();
            }
            return list;
        }

        /**
         * Counts the same list the adapter uses, and gives 0 when there is no list.
         */
        public int getItemCount2() {
            int count = 0;
            if (getItems() != null) {
                count = getItems().size();
            }
            return count;
        }
        /**
         * show empty view content// 显示空视图内容
         *
         * @param msg 具体内容
         */

        public void showEmptyText(String msg) {
            // Hides the progress view and only sets the text. The empty view's visibility and the
            // list's visibility are left unchanged.
            progressView.setVisibility(View.GONE);
            if (emptyTextView != null) {
                emptyTextView.setText(msg);
            }
        }
        /**
         * show empty view content// 显示具体资源id
         *
         * @param resId 资源ID
         */

        public void showEmptyTextResId(int resId) {
            progressView.setVisibility(View.GONE);
            if (emptyTextView != null) {
                emptyTextView.setText(resId);
            }
        }
        /**
         * show progress// 显示进度
         *
         * @param msg 进度标记
         */

        public void showProgress(String msg) {
            // Hides both the empty view and the list. Only showContent makes the list visible
            // again.
            hideEmptyView();
            progressMessageView.setText(msg);
            progressView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        /**
         * show progress// 仅显示进度
         */

        public void showProgressOnly() {
            hideEmptyView();
            progressView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        /**
         * show busy progress//   显示忙碌状态
         */

        public void showBusyProgress() {
            // The empty text is cleared as well, so stale text does not appear if the empty view
            // shows later.
            hideEmptyView();
            if (emptyTextView != null) {
                emptyTextView.setText("");
            }
            progressView.setVisibility(View.VISIBLE);
            progressMessageView.setText(R.string.recycle_busying);
            recyclerView.setVisibility(View.GONE);
        }
        /**
         * Show content// 显示内容
         */

        public void showContent() {
            // Marks the data as loaded but sends no notification, so the empty view is first
            // re-evaluated at the next data-set change.
            dataLoaded = true;
            progressView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        /**
         * get item// 获取item的资源
         *
         * @param position 位置
         * @return object 对象
         */

        public T getItem(int position) {
            // Gives null when there is no adapter or the position is outside the list.
            T object = null;
            if (null != adapter) {
                object = adapter.getItem(position);
            }
            // bindItem always passes fromTouch as false and showContextMenu as true, and ignores
            // the returned value.
            return object;
        }        public static interface OnItemLongClickListener {//  这段代码定义了一个接口OnItemLongClickListener，它是一个通用接口，声明了一个抽象方法onItemLongClick，
                                                               // 用于表示在项目长按事件（Long Click Event）被触发时执行的操作。这个方法接受父视图、被长按的子视图、位置、是否显示上下文菜单等参数。
            public boolean onItemLongClick(RecyclerView parent,//给定了父视图（parent）、被长按的子视图（view）、位置（position）、以及其他一些与事件相关的参数。这个接口的实现可以根据具体需求来定义长按事件的处理逻辑。
                                           View view,
                                           int position,
                                           boolean fromTouch,
                                           boolean showContextMenu);
        }
        public String positionKey(int position) //这段代码实际上是在FeaturedGridViewWrapper类内部定义了一个公共方法positionKey，用于根据项目的位置生成一个唯一的键（key）。这里的键是通过将位置转换为字符串得到的。
        {
            return position + "";
        }
        /**
         * Clear item selection table and cached drag items// 清除项目选择表和缓存的拖曳项
         */

        public void clearSelection() {
            // Also releases every cached drag item. It neither refreshes the adapter nor calls the
            // data-changed listener, so callers do that.
            selectedItems.clear();
            updateDragGrids(true);
        }
        /**
         * refresh display 刷新显示
         */

        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        /**
         * Release all cached drag items, or re-create the one at position 0
         */
        protected void updateDragGrids(boolean isClear) {
            // With isClear set, each cached DragItem is released before the map is emptied.
            if (isClear) {
                for (DragItem item : dragGridMap.values()) {
                    item.release();
                }
                dragGridMap.clear();
            } else if (positionKey(0) != null) {
                DragItem item = dragGridMap.remove(positionKey(0));
                if (item != null) {
                    DragItem newItem = new DragItem();
                    newItem.setPosition(0);
                    newItem.setDragGrid(item.getDragGrid());
                    newItem.setBounds(item.getBounds());
                    dragGridMap.put(positionKey(0), newItem);
                }
            }
        }

        public List<T> getSelectedItems() {
            // Returns a new list in ascending position order, so changes made to it do not affect
            // the selection.
            return new ArrayList<T>(selectedItems.values());
        }

        public int getSelectedCount() {
            return selectedItems.values().size();
        }

        public boolean isSelected(int pos) {
            return selectedItems.containsKey(pos);
        }
        /**
         * Set or toggle the selection of the item at give position// 获取给定位置的项目的集合或切换选择
         *
         * @param position position位置
         */

        public void toggleSelection(int position) {
            // A LinkedList is first copied into an ArrayList, so the items.get(i) calls below run
            // in constant time.
            List<T> items = getItems();
            if (items instanceof LinkedList) {
                List<T> clone = new ArrayList<T>(items.size());
                clone.addAll(items);
                items = clone;
            }

            // The size before the change is kept so the listener is called only when the count
            // moves.
            final int size = selectedItems.size();

            // For -1, every index from 0 to size-1 is selected; three items give keys 0, 1 and 2.
            // The drag cache is emptied without releasing its items.
            if (position == -1) {
                //select all
                selectedItems.clear();
                dragGridMap.clear();
                int index = 0;
                for (T item : items) {
                    selectedItems.put(index++, item);
                }
                refresh();
            } else if (position == -2) {
                //select none
                clearSelection();
                refresh();
            } else if (position == -4) {
                //select everything between the first and the last selected item
                int[] range = getSelectionRange();
                if (range != null) {
                    selectedItems.clear();
                    for (int i = range[0]; i <= range[1]; i++) {
                        selectedItems.put(i, items.get(i));
                    }
                    refresh();
                }
            } else if (position >= 0 && position < items.size()) {
                if (!isSelected(position)) {
                    selectedItems.put(position, items.get(position));
                } else {
                    selectedItems.remove(position);
                }
            }

            //callback observers
            if (null != dataChangedListener) {
                // For example, -4 on {2, 5} goes from 2 to 4 and calls the listener. -1 when every
                // item is already selected keeps the count the same and does not call it.
                if (size != selectedItems.size()) {
                    dataChangedListener.onChanged(getSelectedItems());
                }
            }
        }
        /**
         * Check whether the selected positions leave gaps between the first and the last one
         *
         * @return true if the range of selected positions is wider than the selection. False otherwise
         */

        public boolean isAllSelected() {
            // True when the selection has gaps. {2, 5} gives 5 - 2 = 3 >= 2, so true. A contiguous
            // run of k items always gives k - 1 < k, so false, as does any selection of fewer than
            // two items.
            int[] range = getSelectionRange();
            return range != null && (range[1] - range[0]) >= selectedItems.size();
        }
        /**
         * Returns the start and end index of the range of selected
         * indexes (inclusive). Null is returned if fewer than two
         * items are selected.
         *
         * @return array of size 2 containing the start and end range or null if
         * no range is available
         */

        protected int[] getSelectionRange() {
            if (selectedItems.size() >= 2) {
                int max = selectedItems.lastKey();
                int min = selectedItems.firstKey();
                return new int[]{min, max};
            }
            return null;
        }
        /**
         * Check if it is selection mode
         *
         * @return true if selection mode set.false otherwise
         */

        public boolean isSelectionMode() {
            return selectionMode;
        }
        /**
         * Set the selection mode
         *
         * @param enable true, if selection mode. false otherwise
         */

        public void setSelectionMode(boolean enable) {
            // Turning selection off clears the selection and drag cache through -2, which also
            // refreshes. Turning it on only refreshes, so rows are bound again in the new mode.
            selectionMode = enable;
            if (!selectionMode) {
                toggleSelection(-2);
            } else {
                refresh();
            }

        }
        /**
         * The argument is the grid type, not a column count. It is stored in gridType and turned
         * into a span count here.
         */
        public void setColumnCount(int gridType) {
            this.gridType = gridType;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            boolean isTablet = DeviceUtil.isTablet(context);
            boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Stays 1 in list mode and is the divisor for itemSpace below.
            int columnNum = 1;


            // Set span count
            if (gridType == 0) {

                if (isTablet) {
                    columnNum = 4;
                } else {
                    // The width in inches is computed in float and converted to millimetres. For
                    // 1080 px at 420 dpi, 1080 / 420 = 2.57, giving 65.3, so the portrait bands
                    // below pick 5 columns.
                    float screenWidth = 25.4f * (dm.widthPixels / (float) dm.densityDpi);

                    if (isPortrait) {
                        // Portrait phone bands: under 50 mm gives 3 columns, over 60 mm gives 5,
                        // and 50 to 60 mm inclusive gives 4.
                        if (screenWidth < 50.0f) {
                            columnNum = 3;
                        } else if (screenWidth > 60.0f) {
                            columnNum = 5;
                        } else {
                            columnNum = 4;
                        }
                    } else {
                        // Landscape gives one column per 13 mm, rounded, then minus 2, or minus 1
                        // on special devices. For 2340 px at 420 dpi, 2340 / 420 = 5.57 inches
                        // gives 141.5 mm; 141.5 / 13 + 0.5 = 11.38, so 11, then 9 columns.
                        columnNum = (int) (screenWidth / 13.0f + 0.5F);
                        // On a special device one column is taken off instead of two.
                        if(!ThemeManager.getInstance().isSpecialDevice()) {
                            columnNum -= 2;
                        }else{
                            columnNum -= 1;
                        }
                    }
                }

                // The span count changes at once, and the refresh at the end rebinds the rows.
                layoutManager.setSpanCount(columnNum);
            } else if (gridType == 2) {

                if (isTablet) {
                    columnNum = 6;
                } else {
                    // The width is measured the same way as for gridType 0; the portrait bands
                    // give 5, 6 or 7 columns.
                    float screenWidth = 25.4f * (dm.widthPixels / (float) dm.densityDpi);
                    if (isPortrait) {
                        if (screenWidth < 50.0f) {
                            // Portrait bands for gridType 2 are the same widths as for gridType 0,
                            // each with two more columns.
                            columnNum = 5;
                        } else if (screenWidth > 60.0f) {
                            columnNum = 7;
                        } else {
                            columnNum = 6;
                        }
                    } else {
                        // Here there is one column per 8 mm: 141.5 mm gives 141.5 / 8 + 0.5 =
                        // 18.19, so 18, then 16 columns, or 17 on special devices.
                        columnNum = (int) (screenWidth / 8.0f + 0.5F);
                        if(!ThemeManager.getInstance().isSpecialDevice()) {
                            columnNum -= 2;
                        }else{
                            columnNum -= 1;
                        }
                    }
                }
                layoutManager.setSpanCount(columnNum);

            } else if (gridType == 1) {

                if (isTablet) {
                    columnNum = 5;
                } else {
                    // The width is measured the same way. The portrait bands give 4, 5 or 6
                    // columns.
                    float screenWidth = 25.4f * (dm.widthPixels / (float) dm.densityDpi);
                    if (isPortrait) {
                        if (screenWidth < 50.0f) {
                            columnNum = 4;
                        } else if (screenWidth > 60.0f) {
                            columnNum = 6;
                        } else {
                            columnNum = 5;
                        }
                    } else {
                        // Here there is one column per 10 mm: 141.5 mm gives 14, then 12 columns,
                        // or 13 on special devices.
                        columnNum = (int) (screenWidth / 10.0f + 0.5F);

                        if(!ThemeManager.getInstance().isSpecialDevice()) {
                            columnNum -= 2;
                        }else{
                            columnNum -= 1;
                        }
                    }
                }
                layoutManager.setSpanCount(columnNum);

            } else {
                // Any other grid type is list mode: two spans on a tablet in landscape, otherwise
                // one.
                if (isTablet && !isPortrait) {
                    layoutManager.setSpanCount(2);
                } else {
                    layoutManager.setSpanCount(1);
                }
            }

            // in list mode columnNum stays 1, whatever the span count
            itemSpace =
                    (int) ((dm.widthPixels - (8.0f * dm.density + 0.5f)) / (float) columnNum - (12.0f * dm.density + 0.5f));


            // Rows are bound again so they pick up the new span count and itemSpace.
            refresh();
        }
        /**
         * Pixel width per column: screen width minus 8 dp, divided by the column count, minus 12
         * dp, with each dp amount plus 0.5, and the result truncated. For 1080 px at density 2.625
         * with 5 columns: (1080 - 21.5) / 5 = 211.7, minus 32 gives 179.7, stored as 179.
         */
        private float itemSpace = 0;
        /**
         * Returns 0 until setColumnCount has been called.
         */
        public float getItemSpace() {
            return itemSpace;
        }
        /**
         * Grid type// 格子类型
         *
         * @return grid type 格子类型
         */

        public int getGridType() {
            return gridType;
        }

        /**
         * Create the layout manager of the grid
         */
        protected GridLayoutManager createLayoutManager() {
            // Starts with 4 spans until setColumnCount sets the real count.
            return new EsGridLayoutManager(context, 4);
        }

        /**
         * Show the empty view
         */
        protected void showEmptyView() {
            if (null != emptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hide the empty view
         */
        protected void hideEmptyView() {
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }
        }

        /**
         * Called at the end of initViews()
         */
        protected void onViewInitialized() {
        }

        @Override
        protected int getLayoutResId() {
            // This layout must hold the grid_view, fast_scroller, empty, progressView and
            // progressMessage ids looked up in initViews.
            return R.layout.mtd_content_grid;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }
        /**
         * Set on data changed listener// 设置数据变化监听器
         *
         * @param l listen 监听
         */

        public void setOnDataChangedListener(OnDataChangedListener<T> l) {
            dataChangedListener = l;
        }

        /**
         * Returns the live map, so changes made through it change the cache.
         */
        public Map<String, DragItem> getDragGridMap() {
            return dragGridMap;
        }

        public VerticalRecyclerViewFastScroller getFastScroller() {
            return fastScroller;
        }

        /**
         * Filled by ItemFactory.createViewHolder, and item is set on every bind. In selection
         * mode, onItemClick uses checkBox and casts dragGrid to DragGrid, so the factory must
         * supply both.
         */
        public static class GridViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public ImageView badgeView;
            public View dragGrid;
            public CheckBox checkBox;
            public Object item;

            public GridViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * In selection mode a HeaderItem is never selected and goes to the click listener instead.
         * Other rows flip their checkbox, toggle their selection, then cache or drop their
         * DragItem.
         */
        protected void onItemClick(final GridViewHolder holder, View view, int position) {
            if (selectionMode) {
                if (getItem(position) instanceof HeaderItem) {

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(recyclerView, holder.itemView, position);
                    }
                    return;
                }
                // The checkbox is flipped directly because a single-position toggle does no
                // refresh.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                toggleSelection(position);
                // Checked after the toggle, so this branch runs when the row has just become
                // selected. The cache then records the drag grid and its bounds as they are at
                // this moment.
                if (isSelected(position)) {
                    DragItem item = new DragItem();
                    item.setPosition(position);
                    item.setDragGrid((DragGrid) holder.dragGrid);
                    holder.dragGrid.setBackgroundResource(R.drawable.blank);

                    item.setBounds(DensityUtil.getViewBounds(holder.dragGrid));
                    dragGridMap.put(positionKey(position), item);

                    holder.dragGrid.setBackgroundColor(ThemeManager.getInstance().getColor2(R.color.window_bg_press_color));
                } else {
                    // On deselection the cache entry is removed and the row's highlight background
                    // is cleared.
                    dragGridMap.remove(positionKey(position));
                    holder.dragGrid.setBackgroundDrawable(null);
                }
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, holder.itemView, position);
            }
        }

        /**
         * onCreateViewHolder calls createView and then createViewHolder. bindView runs on every
         * bind, after the adapter sets the background and before it sets the click listeners.
         */
        public static interface ItemFactory {
            /**
             * Create grid item view
             *
             * @return created view
             */
            public View createView();

            /**
             * Create grid item viewholder
             *
             * @param view view
             * @return ViewHolder
             */
            public GridViewHolder createViewHolder(View view);

            /**
             * Bind view with file at the position
             *
             * @param holder holder
             * @param position position
             */
            public void bindView(GridViewHolder holder, int position);
        }


        /**
         * An inner class, so it can reach the outer onItemClick, itemLongClickListener and
         * recyclerView. It declares its own T.
         */
        public class ContentAdapter<T> extends RecyclerView.Adapter {
            protected ItemFactory itemFactory;
            protected List<T> items = new ArrayList<T>();
            protected DragController dragController;

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                GridViewHolder gridViewHolder = (GridViewHolder) holder;
                bindItem(gridViewHolder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GridViewHolder result = createGridViewHolder(parent, viewType);
                return result;
            }

            public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
                // viewType is ignored, so every row comes from the same factory.
                final View gridView = itemFactory.createView();
                GridViewHolder result = itemFactory.createViewHolder(gridView);

                return result;
            }

            public void bindItem(final GridViewHolder holder, final int position) {
                // Set on every bind because holders are reused across positions and may still show
                // an earlier background.
                holder.itemView.setBackgroundResource(R.drawable.background_content_grid);
                // highlight the focused item when navigating by keys
                if (StringUtils.isTvDevice()) {
                    holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                holder.itemView.setBackgroundResource(R.drawable.background_content_grid_focused);

                            } else {
                                holder.itemView.setBackgroundResource(R.drawable.blank);
                            }
                        }
                    });
                }
                holder.item = getItem(position);
                if (null != dragController) {
                    // With a drag controller set, every row's itemView must be a DragGrid. It is
                    // registered with the controller on each bind.
                    DragGrid dragGrid = (DragGrid) holder.itemView;
                    dragGrid.setDragController(dragController);
                    dragController.addDragGrid(dragGrid);
                }
                // The factory runs after the default background is set, so it can replace it.
                itemFactory.bindView(holder, position);

                holder.itemView.setFocusable(true);

                // 处理单击和长按
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(holder, view, position);
                    }
                });
                // The long click is always consumed, whatever the listener does. With no listener,
                // the handler is cleared so a reused row loses the old one.
                if (itemLongClickListener != null) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            itemLongClickListener.onItemLongClick(recyclerView, view, position, false, true);
                            return true;
                        }
                    });
                } else {
                    holder.itemView.setOnLongClickListener(null);
                }
            }

            @Override
            public int getItemCount() {
                int count = 0;
                // The list can be null after setItems(null), which gives a count of 0.
                if (items != null) {
                    count = items.size();
                }
                return count;
            }

            public void setItems(List<T> items) {
                // notifyDataSetChanged also runs the outer observer, which decides whether the
                // empty view shows.
                this.items = items;
                notifyDataSetChanged();
            }

            public List<T> getItems() {
                return items;
            }

            public T getItem(int position) {
                // Gives null for a null list or a position out of range, instead of throwing.
                if (items != null && position >= 0 && position < items.size()) {
                    return items.get(position);
                } else {
                    return null;
                }
            }

            public void setItemFactory(ItemFactory factory) {
                itemFactory = factory;
            }

            public void setDragController(DragController dragController) {
                this.dragController = dragController;
            }
        }

    /**
     * Catches IndexOutOfBoundsException during layout and scrolling and prints it. A failed scroll
     * reports 0 pixels consumed.
     */
    public static class EsGridLayoutManager extends GridLayoutManager {
        public EsGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public EsGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            int result = 0;
            try {
                result = super.scrollVerticallyBy(dy, recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public int getPosition(View view) {
            int result = 0;
            if (null != view) {
                try {
                    result = super.getPosition(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }



}
