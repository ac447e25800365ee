/*
 * Runs the app manager as an explorer page whose header has a category dropdown and a storage
 * analysis button. onInit wires the header views and is the only place categoryText is assigned,
 * so it has to run before onItemSelected writes the title. onItemSelected is called by the base
 * page with the selected item. It maps that item's category to a page type, a header title and a
 * numeric code logged to statistics. A pick in the popup list sets the title, logs the list
 * position and opens the chosen path. After a load, the update category shows a network error or a
 * not-found message in place of an empty list.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.pop.view.utils.CategoryResolver;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.AppDetailDialog;
import com.manager.explorer.ui.recycler.CategoryAdapter2;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.ViewUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;

import controlfile.FileEntry2;

import controlfile.DensityUtil;
import controlfile.LoadResult;
import controlfile.PageHost;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryView extends ExplorerPage {
    private TextView categoryText;
    private ImageView arrowIcon;
    /**
     * Null until the first header tap builds it; later taps reshow this same window.
     */
    private PopupWindow categoryPopup;
    /**
     * Last category title, set by onItemSelected or a popup pick. onInit reapplies it and falls
     * back to the user-apps title while it is null.
     */
    private String categoryTitle;

    public AppCategoryView(Activity context, PageHost host, ExplorerPage.ExplorerOptions options) {
        super(context, host, options);
        this.sourceFile = FileSystem.getFileItem(getPagePath());
        // A tap on an app (or an APK file read as one) shows its details; other files open.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                FileItem item = getItem(position);
                // instanceof is false for null, so a null item drops to the else branch, which
                // then does nothing.
                if (item instanceof FileEntry2) {
                    new AppDetailDialog(activity, (FileEntry2) item).showDialog();
                } else if (item != null && activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) activity).openFile(null, item.getPath());
                }
            }
        });
    }

    /**
     * The app manager stands for "app://", the user's apps, whichever category it shows.
     */
    @Override
    public String getPagePath() {
        return "app://";
    }

    @Override
    public int getTitleResId() {
        return R.string.home_category_apps;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_category_page;
    }

    @Override
    protected void onItemSelected(FileItem item, TypedMap state) {
        // Category code reported to statistics; 7 is kept when no other category matches.
        int category;
        // The update category is tested first and always forces page type 7, the update title and
        // code 1.
        if (PathUtils.isUpdateCategory(item.getCategory())) {
            if (this.getPageType() != 7) {
                this.setPageType(7);
            }

            this.categoryTitle = this.getStringRes(R.string.app_manager_category_update);
            this.categoryText.setText(this.categoryTitle);
            category = 1;
        } else {
            // The other categories take their page type from CategoryResolver, and setPageType is
            // called only when that type differs from the current one.
            int pageType = CategoryResolver.resolveCategory(this.context, item.getCategory());
            if (this.getPageType() != pageType) {
                this.setPageType(pageType);
            }

            // The user-app category gets the user title and code 2.
            if (!PathUtils.isUserAppCategory(item.getCategory())) {
                if (PathUtils.isApkCategory(item.getCategory())) {
                    this.categoryTitle = this.getStringRes(R.string.app_manager_category_all_apk);
                    this.categoryText.setText(this.categoryTitle);
                    category = 3;
                } else if (PathUtils.isSystemCategory(item.getCategory())) {
                    this.categoryTitle = this.getStringRes(R.string.app_manager_category_system);
                    this.categoryText.setText(this.categoryTitle);
                    category = 4;
                } else if (PathUtils.isImagePath(item.getCategory())) {
                    category = 5;
                } else if (PathUtils.isVideoPath(item.getCategory())) {
                    category = 6;
                } else if (PathUtils.isOtherCategory(item.getCategory())) {
                    category = 7;
                } else {
                    // An unmatched category logs code 0 and leaves the title unchanged.
                    category = 0;
                }
            } else {
                this.categoryTitle = this.getStringRes(R.string.app_manager_category_user);
                this.categoryText.setText(this.categoryTitle);
                category = 2;
            }
        }

        // The code goes out under key alpst of event app_lb. For example, a system category logs
        // {"alpst":4} before the base page handles the item.
        this.logCategory(category);
        super.onItemSelected(item, state);
    }

    private void logCategory(int category) {
        JSONObject extra = new JSONObject();

        try {
            // A JSONException from put skips the event without any report.
            extra.put("alpst", category);
            StatisticsManager.getInstance().logEvent("app_lb", extra);
        } catch (JSONException e) {
        }

    }

    @Override
    protected void onLoadResult(LoadResult result, List<FileItem> partialItems) {
        // The base call runs first so that items holds the result of this load before the empty
        // check.
        super.onLoadResult(result, partialItems);
        // Only the update category replaces the empty text. A failed load shows the network error,
        // and a successful load with zero items shows not-found.
        if (PathUtils.isUpdateCategory(this.current.getCategory())) {
            if (result.error) {
                this.showEmptyTextResId(R.string.upgrade_net_error);
            } else if (this.items.size() == 0) {
                this.showEmptyTextResId(R.string.app_update_notfound);
            }
        }

    }

    @Override
    public void appendItems(List<FileItem> items) {
        super.appendItems(items);
        // Refreshes right after appending, so new rows appear without waiting for another trigger.
        this.refreshAdapter();
    }

    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setPageType(int pageType) {
        super.setPageType(pageType);
    }

    @Override
    protected void onInit() {
        // All header setup depends on the layout having header_layout. Without it, categoryText
        // and arrowIcon stay null.
        View view = this.findView(R.id.header_layout);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            HorizontalScrollView header = (HorizontalScrollView) view.findViewById(R.id.scrollView);
            // The horizontal scroll strip is hidden and the category row is shown in its place.
            header.setVisibility(View.GONE);
            LinearLayout categoryLayout = (LinearLayout) this.findViewById(R.id.ll_app_catgory);
            LinearLayout categoryContent = (LinearLayout) this.findViewById(R.id.ll_app_catgory_content);
            this.categoryText = (TextView) view.findViewById(R.id.tv_app_catgory);
            this.arrowIcon = (ImageView) this.findViewById(R.id.iv_icon_down_arrow);
            // 180 degrees marks the closed dropdown. Opening sets 0, and the popup's dismiss
            // listener restores 180.
            ViewCompat.setRotation(this.arrowIcon, 180.0F);
            categoryLayout.setVisibility(View.VISIBLE);
            categoryContent.setFocusable(true);
            categoryContent.setBackgroundResource(R.drawable.background_content_grid);
            if (this.categoryTitle != null) {
                this.categoryText.setText(this.categoryTitle);
            } else {
                this.categoryText.setText(this.context.getString(R.string.app_manager_category_user));
            }

            categoryContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCategoryView.this.toggleCategoryPopup(v);
                }
            });
            // The plain analyse view is hidden, and the analysis button with its storage icon and
            // size text is shown instead.
            View analyse = ViewUtils.findView(view, R.id.addressbar_analyse);
            analyse.setVisibility(View.GONE);
            LinearLayout analysis = (LinearLayout) ViewUtils.findView(view, R.id.address_bar_analysis_btn);
            analysis.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) ViewUtils.findView(view, R.id.analysis_storage_icon);
            TextView sizeText = (TextView) ViewUtils.findView(view, R.id.analysis_storage_size);
            // Storage info needs a FileExplorerActivity. When this page's context is another kind,
            // the shared instance from getInstance is used.
            if (this.context instanceof FileExplorerActivity) {
                ViewUtils.showStorageInfo((FileExplorerActivity) this.context, sizeText, icon, ClipboardHolder.getCurrentPath());
            } else {
                ViewUtils.showStorageInfo(FileExplorerActivity.getInstance(), sizeText, icon, ClipboardHolder.getCurrentPath());
            }

            analysis.setFocusable(true);
            analysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analysis of the current path starts with no listener. The statistics event
                    // follows, and any exception from it is only printed.
                    AnalysisCtrl.getInstance().analyze(AppCategoryView.this.currentPath, (AnalysisListener) null);

                    try {
                        JSONObject extras = new JSONObject();
                        extras.put("category", "app");
                        StatisticsManager.getInstance().logEvent("analyze_address_click", extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Only the APK category hides the analysis button; every other path, including a null
            // one, shows it.
            if (this.currentPath != null && PathUtils.isApkCategory(this.currentPath)) {
                analysis.setVisibility(View.GONE);
            } else {
                analysis.setVisibility(View.VISIBLE);
            }
        }

    }

    private void toggleCategoryPopup(View anchor) {
        if (this.categoryPopup == null) {
            this.showCategoryPopup(anchor);
        } else {
            this.categoryPopup.showAsDropDown(anchor);
        }

        // The arrow points up while the popup is open, on both the first and later opens.
        ViewCompat.setRotation(this.arrowIcon, 0.0F);
    }

    private void showCategoryPopup(View anchor) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.app_catgory_pop, null);
        CategoryAdapter2 categoryAdapter = new CategoryAdapter2(this.context);
        ListView categoryListView = (ListView) view.findViewById(R.id.listview);
        categoryListView.setAdapter(categoryAdapter);
        // The window is 200 dp wide, and -2 is WRAP_CONTENT, so the height follows the list.
        this.categoryPopup = new PopupWindow(view, DensityUtil.dpToPx(this.context, 200.0F), -2);
        Drawable bg = this.context.getResources().getDrawable(R.drawable.toolbar_edit_more_bg);
        this.categoryPopup.setBackgroundDrawable(bg);
        // With a background set and outside touches enabled, a tap outside dismisses the window,
        // which runs the dismiss listener below.
        this.categoryPopup.setOutsideTouchable(true);
        this.categoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        this.categoryPopup.update();
        this.categoryPopup.setTouchable(true);
        this.categoryPopup.setFocusable(true);
        this.categoryPopup.showAsDropDown(anchor);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryAdapter2.CategoryItem item = (CategoryAdapter2.CategoryItem) parent.getAdapter().getItem(position);
                // The popup is dismissed before the check, so the arrow resets even when the shown
                // category is picked again.
                AppCategoryView.this.categoryPopup.dismiss();
                // Picking the category already shown only closes the popup. Any other pick updates
                // the title, logs the pick and opens the new path.
                if (!item.path.equals(AppCategoryView.this.currentPath)) {
                    FilePath target = new FilePath(item.path);
                    AppCategoryView.this.categoryTitle = item.title;
                    AppCategoryView.this.categoryText.setText(AppCategoryView.this.categoryTitle);
                    // This logs the list position, not the code from onItemSelected, though both
                    // use event app_lb.
                    AppCategoryView.this.logCategoryPick(position);
                    AppCategoryView.this.openPath(target.getPath());
                }

            }
        });
        this.categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewCompat.setRotation(AppCategoryView.this.arrowIcon, 180.0F);
            }
        });
    }

    private void logCategoryPick(int position) {
        JSONObject extras = new JSONObject();

        try {
            // A JSONException drops this event silently, as in logCategory.
            extras.put("alpcp", position);
            StatisticsManager.getInstance().logEvent("app_lb", extras);
        } catch (JSONException e) {
        }

    }
}
