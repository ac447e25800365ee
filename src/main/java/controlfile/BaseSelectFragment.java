/*
 * Shared base for the selection tabs: it inflates one layout holding a list, a fast scroller, an
 * address bar, a loading view and an empty view, and leaves each subclass to build its adapter in
 * initAdapter. onActivityCreated runs setup in a fixed order: find views, style the address bar,
 * create the SelectHandler, build the adapter, then watch the adapter so the empty view appears
 * only when the list is empty and loading is over. A message with what 0 on the handler leads to
 * onDataChanged, which updates the address bar, hides loading, redraws the list and tells the host
 * through SelectListener. The host also calls the public selection, count, refresh and back
 * methods, each of which does nothing or returns a neutral value while no adapter exists.
 */
package controlfile;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ESHorizontalScrollView;
import com.manager.explorer.ui.addressbar.AdvancedAddressBar;
import com.manager.explorer.ui.addressbar.style.AddressBarStyle;
import com.manager.explorer.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.manager.explorer.view.FeaturedGridViewWrapper;
import com.manager.fs.FileItem;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public abstract class BaseSelectFragment extends Fragment implements AbstractFileListAdapter.OnItemClickListener {

    protected RecyclerView recyclerView;
    protected AbstractFileListAdapter adapter;
    protected VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Set in onAttach only when the host implements SelectListener, otherwise null; it is checked
     * before each use.
     */
    protected SelectListener listener;

    protected View addressBarParent;
    protected AdvancedAddressBar addressBar;
    protected View addressBarDivider;

    protected View emptyView;
    protected TextView emptyText;
    protected ImageView emptyImage;

    protected View loadingView;
    protected ProgressBar loadingProgress;
    protected TextView loadingText;

    /**
     * Created in onActivityCreated and handed to the adapter in initAdapter.
     */
    protected SelectHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    public AbstractFileListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views must exist before the address bar is styled, and the handler before the adapter
        // that receives it; the observer is attached last, and only if the subclass built an
        // adapter.
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        setupAddressBar();
        handler = new SelectHandler(this);
        initAdapter(savedInstanceState, handler);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // A missing loading view counts as still loading, so such a layout never shows
                    // the empty view. Example: 0 items with the loading view visible keeps the
                    // empty view hidden; once it is GONE, 0 items shows it. Only whole-list
                    // notifications reach onChanged, so notifyItemChanged from a click does not
                    // re-check emptiness.
                    boolean isLoading = loadingView == null || loadingView.getVisibility() == View.VISIBLE;
                    boolean isEmpty = adapter.getItemCount() == 0 && !isLoading;
                    if (isEmpty) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            });
        }

    }

    protected int getLayoutId() {
        return R.layout.file_transfer_select_file_fragment;
    }

    protected void initViews(View view) {
        initLoadingViews(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.transfer_select_recycler_view);
        fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.transfer_select_fast_scroller);
        setupScroller(recyclerView, fastScroller);

        addressBarParent = view.findViewById(R.id.transfer_select_address_bar_parent_scrollview);
        addressBar = (AdvancedAddressBar) view.findViewById(R.id.transfer_select_address_bar);
        addressBarDivider = view.findViewById(R.id.transfer_select_address_bar_top_divider);

        initEmptyViews(view);
    }


    protected void initLoadingViews(View view) {
        // A null root leaves every loading field null, which the observer then treats as loading
        // forever.
        if (view == null) return;
        loadingView = view.findViewById(R.id.view_select_loading_view);
        loadingProgress = (ProgressBar) view.findViewById(R.id.view_select_loading_pb);
        loadingText = (TextView) view.findViewById(R.id.view_select_loading_tv);
        loadingText.setText(getString(
                R.string.progress_loading));
    }

    @Override
    public void onAttach(Context context) {
        try {
            // A host that does not implement SelectListener throws ClassCastException here; it is
            // caught and listener stays null, so selection events are not reported.
            listener = (SelectListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible its filter is removed and selection cleared; this can
        // run before onActivityCreated, when the adapter is still null and refresh then does
        // nothing.
        if (isVisibleToUser) {
            refresh();
        }
    }

    protected void setupScroller(RecyclerView view, VerticalRecyclerViewFastScroller scroller) {

        if (scroller != null) {
            scroller.setRecyclerView(view);
            // On API 14 and up the custom scroller follows scroll events and replaces the built-in
            // scrollbar, starting INVISIBLE so it keeps its layout space; on older versions it is
            // removed and the built-in bar is used.
            if (Build.VERSION.SDK_INT >= 14) {
                view.addOnScrollListener(scroller.getOnScrollListener());
                scroller.setVisibility(View.INVISIBLE);
                view.setVerticalScrollBarEnabled(false);
            } else {
                scroller.setVisibility(View.GONE);
                view.setVerticalScrollBarEnabled(true);
            }
        }
    }

    /**
     * Back is consumed in two stages: an active filter is cleared first, then a non-empty
     * selection. Example: filtering with 3 items selected, the first back clears the filter, the
     * second clears the selection, the third returns false so the host handles it.
     */
    public boolean onBackPressed() {
        if (adapter != null) {
            if (adapter.isFiltering()) {
                adapter.clearFilter();
                return true;
            } else {
                if (getSelectedCount() > 0) {
                    refreshList();
                    return true;
                }
            }
        }
        return false;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.removeFilter();
        }
        refreshList();
    }

    public void resetData(){
        if (adapter != null) {
            adapter.selectAll();
            // A full redraw is needed because selection changes touch rows that are already bound.
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectRange();
            adapter.notifyDataSetChanged();
        }
    }

    public boolean hasSelection() {
        if (adapter != null) {
            return adapter.getSelectedCount() > 0;
        }
        return false;
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    public List<FileItem> getSelectedItems() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        // Without an adapter an immutable empty list is returned, so callers must not add to it.
        return Collections.emptyList();
    }

    public int getSelectedCount() {
        if (adapter != null) {
            return adapter.getSelectedCount();
        }
        return 0;
    }


    @Override
    public void onItemClick(View view, int position) {
        // Rebinds only the clicked row so its checkbox shows the state the adapter set before
        // calling back.
        if (adapter != null) adapter.notifyItemChanged(position);
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes an adapter exists; in this class only the handler calls it. Loading is hidden before
     * notifyDataSetChanged so the observer's onChanged sees it gone and can show the empty view
     * for an empty result. The host hears onSelectionDone only for unfiltered data.
     */
    protected void onDataChanged() {
        updateAddressBar();
        hideLoading();
        adapter.notifyDataSetChanged();
        if (listener != null && !adapter.isFiltering()) {
            listener.onSelectionDone();
        }
    }

    protected void showAddressBar() {
        addressBarDivider.setVisibility(View.VISIBLE);
        addressBarParent.setVisibility(View.VISIBLE);
    }

    protected void hideAddressBar() {
        addressBarDivider.setVisibility(View.GONE);
        addressBarParent.setVisibility(View.GONE);
    }

    protected void setupAddressBar() {
        AddressBarStyle style = new AddressBarStyle();
        style.background = getActivity().getResources().getDrawable(R.color.transparent);
        style.pressedBackground = getActivity().getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        style.textColorRes = R.color.c_66000000;
        // textColorRes holds a resource id, not a resolved color.
        style.showBorder = false;
        style.margin = 0;
        style.arrow = getActivity().getResources().getDrawable(R.drawable.arrow_gray);

        addressBar.setDrawableRes(style);
        addressBar.setIsBroadMode(true);
        // addressBarParent must be an ESHorizontalScrollView in the layout, or this cast fails.
        final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) addressBarParent;
        Handler handler = new Handler();
        // The Handler binds to the calling thread's looper, the main thread here; posting defers
        // the scroll until after the current work, once the bar has been laid out, so it scrolls
        // fully to the right end.
        handler.post(
                new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ESHorizontalScrollView.FOCUS_RIGHT);
                    }
                }
        );

    }


    protected void updateAddressBar() {
        // Base tabs show the bar only while filtering, titled with the search string; otherwise it
        // is hidden.
        if (adapter != null) {
            if (adapter.isFiltering()) {
                addressBar.setDisplayPaths(getString(R.string.window_name_search));
                showAddressBar();
            } else {
                hideAddressBar();
            }

        }
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            // Text and image are set on every show from overridable getters, so a subclass only
            // overrides getEmptyImageRes to get its own picture.
            emptyText.setText(getEmptyTextRes());
            emptyImage.setImageResource(getEmptyImageRes());
        }
    }

    protected void initEmptyViews(View view) {
        // The empty container uses the framework id android.R.id.empty, while its image and text
        // use app ids.
        emptyView = view.findViewById(android.R.id.empty);
        emptyImage = (ImageView) view.findViewById(R.id.content_empty_iv);
        emptyText = (TextView) view.findViewById(R.id.content_empty_tv);
        // Same color resource as the address bar text.
        emptyText.setTextColor(getResources().getColor(R.color.c_66000000));
    }

    /**
     * Subclasses create the adapter here, register this fragment as its click listener and attach
     * it to recyclerView; if adapter is left null the base registers no observer.
     */
    protected abstract void initAdapter(Bundle savedInstanceState, SelectHandler handler);

    protected GridLayoutManager createLayoutManager() {
        // Four-column grid for tabs that don't set their own layout manager.
        return new FeaturedGridViewWrapper.EsGridLayoutManager(getActivity(), 4);
    }


    protected int getEmptyTextRes() {
        return R.string.folder_empty;
    }

    protected int getEmptyImageRes() {
        return R.drawable.none_folder;
    }

    public static class SelectHandler extends Handler {
        /**
         * Weak so a queued message cannot keep a destroyed fragment alive.
         */
        private WeakReference<BaseSelectFragment> fragmentRef;

        public SelectHandler(BaseSelectFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when the fragment is gone, detached from its activity, or the
            // activity is finishing, so no UI work runs on a closed screen; any what other than 0
            // is ignored.
            BaseSelectFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.getActivity() == null) {
                return;
            }
            if (fragment.getActivity().isFinishing()) {
                return;
            }
            // message 0 signals that the adapter data has been reloaded
            if (msg.what == 0) {
                fragment.onDataChanged();
            }
        }
    }

    public interface SelectListener {
        /**
         * Every select tab's click handler passes the fixed value 24 here.
         */
        void onItemSelected(int fileType);

        /**
         * Called from onDataChanged after each unfiltered load.
         */
        void onSelectionDone();
    }
}
