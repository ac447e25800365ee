/*
 * Drives the analysis screen: it starts or reattaches to a run in the shared AnalysisCtrl
 * singleton, shows a loading list of per-type rows while that run is in progress, and then swaps
 * to a card list of results under a category header. onItemSelected decides between starting a new
 * run and restoring the controller's current state, then calls showLoading or showResult. While
 * loading, updateItem ticks off rows in the shared loadingItems list, and once the controller
 * reports finished it appends cards to the result adapter instead. initViews must run before any
 * of these, because it registers the page with the controller and creates the views and adapters
 * they use.
 */
package com.manager.explorer.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.velvatra.explorer.Action;
import com.manager.explorer.biz.cards.cardfactory.StorageCardManager;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisItem;
import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import controlfile.BaseCard;
import controlfile.DensityUtil;
import controlfile.ImageLoaderHelper;
import controlfile.PageHost;
import controlfile.ResultAdapter;
import controlfile.CategoryAdapter;
import controlfile.ScrollEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page registers itself with AnalysisCtrl in initViews and is released from it in onDestroy,
 * so loading and result updates reach this instance through updateItem, addResult and addResults.
 */
public class AnalysisPage extends ExplorerPage {

    private View loadingView;//分析loading界面

    private RecyclerView resultList;//结果列表RecyclerView
    private ResultAdapter resultAdapter;
    private CategoryAdapter categoryAdapter;//分类列表adapter

    private TextView pathText;

    private RecyclerView loadingList;//正在分析的列表RecyclerView
    private LinearLayoutManager layoutManager;//loading列表layout
    private TextView titleText;//标题正在分析xxx
    private View analysisContainer;//content

    // header related.
    private LinearLayout categoryLayout;
    private TextView categoryText;//分析分类文字
    private PopupWindow categoryPopup;
    private ImageView arrowIcon;//三角形下拉所用的小箭头

    /**
     * Backing list for LoadingItemAdapter, read by index in onBindViewHolder; refreshViews refills
     * it from the controller and findItemIndex flips the finished flag of its entries in place.
     */
    private List<AnalysisItem> loadingItems;

    private LoadingItemAdapter loadingAdapter;

    /**
     * Null until the first selection; the titles, the statistics category and the onResume refresh
     * are all chosen from this value through PathUtils checks.
     */
    private String currentPath = null;

    // where this page was opened from, reported with the statistics events
    private String openFrom = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.analysis_page;
    }

    public AnalysisPage(Context context, PageHost pageHost, ExplorerOptions options) {
        super(context, pageHost, options);
    }

    @Override
    public void onPageSwitch(int nextPageType) {
    }

    /**
     * A null data map means the page is being shown again, not opened with a target, so it only
     * restores what the controller already holds, and only when this page has no path yet.
     */
    @Override
    protected void onItemSelected(FileItem root, TypedMap data) {
        if (data == null) {
            if (TextUtils.isEmpty(currentPath)) {
                String path = AnalysisCtrl.getInstance().getCurrentPath();
                if(!TextUtils.isEmpty(path)){
                    currentPath = path;

                    // Reattach: a run still in progress shows the loading list, a finished one
                    // shows its results, and with no results the result view is left untouched.
                    if (AnalysisCtrl.getInstance().isAnalyzing()) {
                        showLoading();
                    } else if (AnalysisCtrl.getInstance().isFinished()) {
                        updateCategoryTitle(currentPath);
                        if (null != AnalysisCtrl.getInstance().getResults())
                            showResult(true);
                    }
                }
            }
        } else {
            // Reset comes before the branching below, so every open with data clears the
            // controller first and then starts or reattaches.
            resetAnalysis();

            // The map value under "appName" is passed on as the app ID and the value under
            // "packageName" as the app name, in that order, to startAnalysis.
            String path = data.getString("path");
            String appID = data.getString("appName");
            String appName = data.getString("packageName");
            AnalysisListener scene = (AnalysisListener) data.get("scene");
            String from = data.getString("openFrom");
            // Kept non-null because it is written into every statistics JSON and copied onto the
            // result adapter.
            openFrom = from == null ? "" : from;
            Logger.e("analysisopen", "openFrom : " + from);
            // Three cases: neither the page nor the controller has a path, so a run starts; the
            // controller path equals the requested one, so the page reattaches; it differs, so a
            // new run starts. When the page already had a path, a new run always starts.
            if (TextUtils.isEmpty(currentPath)) {
                String temp = AnalysisCtrl.getInstance().getCurrentPath();
                if(TextUtils.isEmpty(temp)) {
                    currentPath = PathUtils.normalizePath(path);
                    AnalysisCtrl.getInstance().startAnalysis(path, appID, appName, scene);
                }
                else {
                    // Compares the controller path with the raw requested path, while currentPath
                    // is stored normalized; for example a request that only differs after
                    // normalization is treated as a different path and starts a fresh run.
                    if(temp.equals(path)){
                        currentPath = temp;
                        if (AnalysisCtrl.getInstance().isAnalyzing()) {
                            showLoading();
                        } else if (AnalysisCtrl.getInstance().isFinished()) {
                            updateCategoryTitle(currentPath);
                            if (null != AnalysisCtrl.getInstance().getResults())
                                showResult(true);
                        }
                    }
                    else {
                        currentPath = PathUtils.normalizePath(path);
                        AnalysisCtrl.getInstance().startAnalysis(path, appID, appName, scene);
                    }
                }
            } else {
                currentPath = PathUtils.normalizePath(path);
                AnalysisCtrl.getInstance().startAnalysis(path, appID, appName, scene);
            }
        }
    }

    @Override
    protected void initViews() {
        // Registered before any view exists, so controller callbacks that arrive early may reach a
        // page whose fields are still null.
        AnalysisCtrl.getInstance().register(this);
        loadingItems = new ArrayList<>();

        loadingView = findView(R.id.analysis_loading_popview_rlt_loading);

        findView(R.id.analysis_loading_popview_view_loading);

        loadingList = (RecyclerView) findView(R.id.analysis_loading_popview_lst); //正在分析的是哪一个
        loadingList.setHasFixedSize(true);
        pathText = (TextView) findView(R.id.analysis_loading_popview_txt_path);
        titleText = (TextView) findView(R.id.tv_title);

        // Wrap-content layout manager so the loading list sizes to its rows; the loading list is
        // also marked fixed-size so row changes do not trigger a relayout of the RecyclerView
        // itself.
        layoutManager = new WrapContentLinearLayoutManager(context);
        loadingList.setLayoutManager(layoutManager);
        loadingAdapter = new LoadingItemAdapter();
        loadingList.setAdapter(loadingAdapter);

        loadingList.setBackgroundColor(ThemeManager.getInstance().getColor2(R.color.analysis_loading_list_bg));

        analysisContainer = findView(R.id.analysis_container);
        categoryLayout = (LinearLayout) findView(R.id.ll_analysis_catgory_content);
        arrowIcon = (ImageView) findView(R.id.iv_icon_down_arrow);
        // 180 degrees is the collapsed state of the arrow; toggleCategoryPopup sets 0 when the
        // popup opens and the dismiss listener sets 180 again.
        ViewCompat.setRotation(arrowIcon, 180f);
        categoryText = (TextView) findView(R.id.tv_analysis_catgory);

        resultList = (RecyclerView) findView(R.id.recyclerview);
        resultList.setLayoutManager(new WrapContentLinearLayoutManager(context));
        // Scroll events on the result list are passed to a listener built with the shared image
        // loader.
        ScrollEventListener listener = new ScrollEventListener(ImageLoaderHelper.getImageLoader());
        resultList.addOnScrollListener(listener);
        // This first adapter never gets openFrom set; only the adapters created in showLoading
        // carry it.
        resultAdapter = new ResultAdapter(context);
        resultList.setAdapter(resultAdapter);

        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCategoryPopup(v);
                StatisticsManager.getInstance().logEvent("analyze_list_click","click");
            }
        });
    }

    /**
     * Clears the storage cards kept under the "analysis" key, logs a loading-shown event, and
     * swaps in new loading and result adapters so no rows or cards from an earlier run remain on
     * screen.
     */
    public void showLoading() {
        StorageCardManager.getInstance().reset("analysis");
        loadingView.setVisibility(View.VISIBLE);

        JSONObject json = new JSONObject();
        try {
            json.put("eventValue", "show");
            json.put("from", openFrom);
            StatisticsManager.getInstance().logEvent("analyze_loading_show", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new loading adapter is set before refreshViews, which then refills loadingItems and
        // notifies this adapter.
        loadingAdapter = new LoadingItemAdapter();
        loadingList.setAdapter(loadingAdapter);
        refreshViews();
        analysisContainer.setVisibility(View.GONE);
        // The old result adapter is cleared before being dropped, and the new one receives
        // openFrom for its own reporting.
        resultAdapter.clear();
        resultAdapter = new ResultAdapter(context);
        resultAdapter.openFrom = openFrom;
        resultList.setAdapter(resultAdapter);
        updateCategoryTitle(currentPath);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void refresh() {

    }
    @Override
    public void onResume() {
        // Only a finished run on a local path is re-read when the page resumes; a run still in
        // progress or a category path is left alone.
        if(AnalysisCtrl.getInstance().isFinished() && PathUtils.isLocalPath(currentPath))
            AnalysisCtrl.getInstance().refreshResults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumeAnalysisIfNeeded();

        AnalysisCtrl.getInstance().release();

        if (resultAdapter != null) {
            resultAdapter.release();
        }
    }

    /**
     * Loads the controller's finished cards into the result adapter, shows the result container
     * and hides the loading view; with animation true the loading view fades from opaque to
     * transparent while shrinking to half size about its centre over 500 ms, and the results slide
     * in from the bottom over the same 500 ms.
     */
    public void showResult(boolean animation) {

        reportCategoryShow();
        CopyOnWriteArrayList<BaseCard> result = AnalysisCtrl.getInstance().getResults();
        if (result != null) {
            // With null results the adapter keeps whatever cards it already had, but the container
            // is still shown.
            resultAdapter.setCards(result);
            resultAdapter.setPage("analysis", true);
        }

        analysisContainer.setVisibility(View.VISIBLE);

        if (animation) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation o1 = new AlphaAnimation(1.0f, 0.0f);
            o1.setInterpolator(new LinearInterpolator());
            o1.setDuration(500);

            float fromX = 1.0f;
            float toX = 0.5f;
            float fromY = 1.0f;
            float toY = 0.5f;
            ScaleAnimation o2 = new ScaleAnimation(fromX, toX,
                    fromY, toY,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            o2.setDuration(500);
            set.addAnimation(o1);
            set.addAnimation(o2);
            loadingView.startAnimation(set);

            Animation resultAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
            resultAnim.setInterpolator(new LinearInterpolator());
            resultAnim.setDuration(500);
            analysisContainer.startAnimation(resultAnim);
        }

        loadingView.setVisibility(View.GONE);

    }

    /**
     * Maps the current path to a category label for the "Analysis_show_pv" event; a path that
     * matches none of the checks is reported with an empty category.
     */
    private void reportCategoryShow() {
        if (TextUtils.isEmpty(currentPath)) return;
        try {
            String path = "";
            if (PathUtils.isMusicPath(currentPath)) {
                path = "music";
            } else if (PathUtils.isAppPath(currentPath)) {
                path = "app";
            } else if (PathUtils.isDocumentPath(currentPath)) {
                path = "doc";
            } else if (PathUtils.isVideoPath(currentPath)) {
                path = "video";
            } else if (PathUtils.isImagePath(currentPath) || PathUtils.isPhotoPath(currentPath)) {
                path = "photo";
            } else if (PathUtils.isLocalPath(currentPath)) {
                // No break here, so the last matching storage root decides: with roots
                // /storage/emulated/0 and /storage/sdcard1 and a current path of /storage, both
                // roots contain it and "sdcard" is reported, while /storage/emulated/0/Download
                // only contains the first root and gives "path".
                for (String defaultPath : PathUtils.getStorageRoots()) {
                    if (defaultPath.contains(currentPath)) {
                        path = "sdcard";
                    } else if (currentPath.contains(defaultPath)) {
                        path = "path";
                    }
                }
            }
            JSONObject js = new JSONObject();
            js.put("category", path);
            js.put("from", openFrom);
            StatisticsManager.getInstance().logEvent("Analysis_show_pv", js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing while another page has become current stops the analysis; pausing while this
        // page is still current lets it keep running.
        resumeAnalysisIfNeeded();
    }

    // stops a running analysis when this page is no longer the current one
    private void resumeAnalysisIfNeeded() {
        // Assumes the context is a FileExplorerActivity; any other context would throw a
        // ClassCastException here.
        ExplorerPage fragment = ((FileExplorerActivity) context).getCurrentPage();
        boolean isCurrentPage = fragment != null && fragment instanceof AnalysisPage;

        if (AnalysisCtrl.getInstance().isAnalyzing() && !isCurrentPage)
            AnalysisCtrl.getInstance().stopAnalysis();
    }

    private void resetAnalysis() {
        AnalysisCtrl.getInstance().reset();
    }

    /**
     * The first click builds and shows the popup; later clicks reuse it, only moving the selection
     * mark to the current path before showing it again. Either way the arrow flips open and the
     * window is dimmed to half alpha.
     */
    private void toggleCategoryPopup(View v) {
        if (categoryPopup == null) {
            createCategoryPopup(v);
        } else {
            //update
            if(categoryAdapter != null)
                categoryAdapter.setSelectedPath(currentPath);
            categoryPopup.showAsDropDown(v);
        }
        ViewCompat.setRotation(arrowIcon, 0f);
        setWindowAlpha(0.5f);
    }

    /**
     * Changes the alpha of the whole activity window, not just this page, and does nothing when no
     * activity instance is available.
     */
    private void setWindowAlpha(float alpha) {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    private void createCategoryPopup(View v) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.analysis_pop, null);

        categoryAdapter = new CategoryAdapter(context);
        categoryAdapter.setSelectedPath(currentPath);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setAdapter(categoryAdapter);
        // Fixed width of 250 dp converted to pixels; height follows the list content.
        categoryPopup = new PopupWindow(contentView
                , DensityUtil.dpToPx(context, 250F)
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable together let a tap outside the popup or the back key
        // dismiss it, which runs the dismiss listener below.
        categoryPopup.setBackgroundDrawable(
                context.getResources().getDrawable(R.drawable.toolbar_edit_more_bg));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        categoryPopup.update();
        categoryPopup.setTouchable(true);
        categoryPopup.setFocusable(true);
        categoryPopup.showAsDropDown(v);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryAdapter.CategoryItem item = (CategoryAdapter.CategoryItem) parent.getAdapter().getItem(position);
                // Dismissing first restores the arrow and the window alpha through the dismiss
                // listener before the category switch begins.
                categoryPopup.dismiss();
                // The new category is handed to the controller with no scene listener; the
                // selection mark is updated so the next open shows the chosen entry.
                AnalysisCtrl.getInstance().switchCategory(item.path, (AnalysisListener) null);
                categoryAdapter.setSelectedPath(item.path);
                Action.myLogs("a");
            }
        });
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewCompat.setRotation(arrowIcon, 180f);
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Picks the header text from the path's category; the "all" category sets the text directly
     * and returns early, which has the same effect as the common setText at the end.
     */
    private void updateCategoryTitle(String currentPath) {
        String title = "";
        if (PathUtils.isAppPath(currentPath)) {
            title = getStringRes(R.string.analysis_app);
        } else if (PathUtils.isMusicPath(currentPath)) {
            title = getStringRes(R.string.analysis_music);
        } else if (PathUtils.isImagePath(currentPath) || PathUtils.isPhotoPath(currentPath)) {
            title = getStringRes(R.string.analysis_photos);
        } else if (PathUtils.isVideoPath(currentPath)) {
            title = getStringRes(R.string.analysis_video);
        } else if (PathUtils.isDocumentPath(currentPath)) {
            title = getStringRes(R.string.analysis_document);
        } else if (PathUtils.isAllPath(currentPath)) {
            title = getStringRes(R.string.analysis_all);
            categoryText.setText(title);
            return;
        }else if (PathUtils.isLocalPath(currentPath)) {
            // A storage root containing the path, such as root /storage/emulated/0 and path
            // /storage/emulated/0, gives that storage's name plus the flag string and stops; a
            // path inside a root, such as /storage/emulated/0/Download, gives the directory title
            // but the loop continues, so a later root can still replace it.
            for(String path : PathUtils.getStorageRoots()){
                if(path.contains(currentPath)){
                    String number = PathUtils.getStorageName(path);
                    // For system storage the storage name is replaced by the localized internal or
                    // external label, chosen by isInternalStorage.
                    boolean flag = PathUtils.isSystemStorage(path);
                    if(flag){
                        boolean local = PathUtils.isInternalStorage(ClipboardHolder.getContext(),path);
                        number = local ? FileExplorerApplication.getInstance().getString(R.string.storage_internal) : FileExplorerApplication.getInstance().getString(R.string.storage_external);
                    }
                    title = number +" "+getStringRes(R.string.analysis_flag);
                    break;
                }else if(currentPath.contains(path)){
                    title = getStringRes(R.string.analysis_dir);
                }
            }
        }else{
            title = getStringRes(R.string.disk_analysis);
        }

        categoryText.setText(title);
    }

    //刷新显示列表
    private void refreshViews() {
        // Copies the controller's loading items into the page's own list so the adapter reads a
        // stable list until the next refresh.
        loadingItems.clear();
        loadingItems.addAll(AnalysisCtrl.getInstance().getLoadingItems());

        // Same category order as the header except that documents are tested before video here;
        // unlike updateCategoryTitle, both storage branches break on the first match.
        if (PathUtils.isAppPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_app));
        } else if (PathUtils.isMusicPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_music));
        } else if (PathUtils.isDocumentPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_document));
        } else if (PathUtils.isVideoPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_video));
        } else if (PathUtils.isImagePath(currentPath) || PathUtils.isPhotoPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_photos));
        } else if (PathUtils.isAllPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_all));
        } else if (PathUtils.isLocalPath(currentPath)) {
            //判断是哪一种存储空间
            for(String path : PathUtils.getStorageRoots()){
                if(path.contains(currentPath)){
                    String number = PathUtils.getStorageName(path);
                    boolean flag = PathUtils.isSystemStorage(path);
                    if(flag){
                        boolean local = PathUtils.isInternalStorage(ClipboardHolder.getContext(),path);
                        number = local ? FileExplorerApplication.getInstance().getString(R.string.storage_internal) : FileExplorerApplication.getInstance().getString(R.string.storage_external);
                    }
                    titleText.setText(number +" "+context.getResources().getString(R.string.analysis_flag));
                    break;
                }else if(currentPath.contains(path)){
                    titleText.setText(context.getResources().getString(R.string.analysis_dir));
                    break;
                }
            }
        }else {
            titleText.setText(context.getResources().getString(R.string.disk_analysis));
        }
        loadingAdapter.notifyDataSetChanged();

        // Local paths are shown as they are; category paths get a generic loading message instead.
        if (PathUtils.isLocalPath(currentPath)) {
            pathText.setText(currentPath);
        } else {
            pathText.setText(FileExplorerApplication.getInstance().getText(R.string.analysis_page_loading_path));
        }
    }

    /**
     * Adds the card to the results once the analysis has finished,
     * otherwise marks the matching loading item as done.
     */
    public void updateItem(int action, BaseCard data) {
        // Once the run is finished each incoming card is appended to the results; before that the
        // card is not used and only the row whose type equals action is marked done and redrawn,
        // and an unknown action changes nothing.
        if (AnalysisCtrl.getInstance().isFinished()) {
            resultAdapter.addCard(data);
        } else {
            int tmpIndex = findItemIndex(action);
            if (tmpIndex != -1) {
                if (loadingAdapter != null) {
                    loadingAdapter.notifyItemChanged(tmpIndex);
                }
            }
        }
    }

    /**
     * Linear search by type that also sets the finished flag on the first match, so calling it
     * twice for the same type returns the same index; returns -1 when no row has that type.
     */
    private int findItemIndex(int flag) {
        for (int index = 0; index < loadingItems.size(); index++) {
            AnalysisItem item = loadingItems.get(index);
            if (item.type == flag) {
                item.finished = true;
                return index;
            }
        }
        return -1;
    }

    @Override
    public String getPagePath() {
        return "analysis://";
    }

    @Override
    public int getTitleResId() {
        return R.string.home_analysis_block_title_default;
    }

    /**
     * Holds one loading row: a spinner while its type is still being analysed and a finished icon
     * afterwards.
     */
    private class AnalysisItemHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private ImageView finishedIcon;
        private TextView itemText;

        public AnalysisItemHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.analysis_loading_popview_item_progressbar);
            finishedIcon = (ImageView) v.findViewById(R.id.analysis_loading_popview_item_img_finished);
            itemText = (TextView) v.findViewById(R.id.analysis_loading_popview_item_txt);
        }

        public void bindItem(AnalysisItem item) {
            // The progress bar becomes INVISIBLE rather than GONE, so the row keeps its layout
            // when it switches to the finished icon; the icon is GONE while the row is running.
            if (item.finished) {
                progressBar.setVisibility(View.INVISIBLE);
                finishedIcon.setVisibility(View.VISIBLE);
            } else {
                finishedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            itemText.setText(item.title);
        }
    }

    /**
     * Reads the outer loadingItems list directly, so any change to that list needs a notify call
     * on this adapter, as refreshViews and updateItem do.
     */
    private class LoadingItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AnalysisItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.analysis_loading_popview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AnalysisItemHolder itemHolder = (AnalysisItemHolder) holder;
            itemHolder.bindItem(loadingItems.get(position));
        }

        @Override
        public int getItemCount() {
            return loadingItems.size();
        }
    }

    /**
     * Appends straight to the current result adapter without checking whether the run is finished.
     */
    public void addResult(BaseCard data) {
        resultAdapter.addCard(data);
    }

    /**
     * Passes the array to the adapter as it is; its element types are whatever the caller
     * supplies.
     */
    public void addResults(Object[] results) {
        resultAdapter.addCards(results);
    }
}
