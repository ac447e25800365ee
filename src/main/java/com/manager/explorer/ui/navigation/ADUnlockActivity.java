/*
 * Shows the premium-unlock navigation list in a RecyclerView, with a dropdown category filter
 * above it. `onCreate` builds the views, creates the list adapter in mode 0 and attaches
 * `PremiumManager` with the "unlock" key. Tapping the category bar opens a `PopupWindow`, dims
 * this window and flips the arrow. Picking a category relabels the bar, puts the category type
 * into the list adapter as its mode and reloads the list. Dismissing the popup in any way restores
 * the arrow and the window alpha. A result for request code 4128 with `RESULT_OK` is passed on to
 * the caller and closes this screen.
 */
package com.manager.explorer.ui.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.recycler.CategoryAdapter;
import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.BaseActivity;
import controlfile.DensityUtil;
import controlfile.PremiumManager;

/**
 * Activity to display navigation items that require premium unlock.
 */
public class ADUnlockActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * The list adapter. It is created in `initViews` with mode 0, changed by the popup's item
     * listener, and told to unregister its unlock listener in `onDestroy`.
     */
    private NavigationAdapter adapter;
    private LinearLayout categoryContainer;
    //当前下拉分类的名称
    private String selectedCategory;
    //所有分类（按钮）
    private TextView categoryText;
    private ImageView arrowIcon;
    /**
     * Created lazily on the first category tap and then reused, so the item and dismiss listeners
     * are only registered once.
     */
    private PopupWindow popupWindow;
    private CategoryAdapter categoryAdapter;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //初始化toolbar配置
    @Override
    protected ActionBar setupToolbar() {
        // Returns the support action bar after installing the themed toolbar; `onStart` relies on
        // this bar being non-null when it sets the tinted home-as-up icon.
        Toolbar toolbar = (Toolbar) findViewById(R.id.ad_unlock_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeManager().getColor2(R.color.main_titlebar_text));
        return getSupportActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setHomeAsUpIndicator(ThemeManager.getInstance().tintResourceDrawable(getHomeAsUpIcon(), R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adunlock);
        setTitle(R.string.navigation_advanced_feature);
        // Runs before `PremiumManager.attach`, so the list adapter already exists when the manager
        // is attached.
        initViews();
        // The "unlock" key is passed to PremiumManager along with this activity.
        PremiumManager.getInstance().attach(this, "unlock");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //界面展示内容初始化
        categoryContainer = (LinearLayout) findViewById(R.id.ll_adunlcok_catgory_content);
        //获取背景布局主题色
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adunlock_container);
        linearLayout.setBackgroundColor(ThemeManager.getInstance().getColor2(R.color.c_es_base_bg));

        arrowIcon = (ImageView) findViewById(R.id.iv_adunlock_icon_down_arrow);
        // 180 degrees is the resting angle while the popup is closed; `onCategoryClick` sets 0
        // while it is open and the dismiss listener sets 180 again.
        ViewCompat.setRotation(arrowIcon, 180);
        //设置分类的点击监听
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryClick(v);
            }
        });
        //初始化分类标签
        categoryText = (TextView) findViewById(R.id.tv_adunlock_catgory);
        // Nothing shown assigns this field before `initViews` runs, so on a fresh creation the bar
        // starts with the "all unlock" text.
        if (selectedCategory != null) {
            //已选择分类时直接显示分类名称
            categoryText.setText(selectedCategory);
        } else {
            //未选择分类时显示全部解锁
            categoryText.setText(getString(R.string.ad_unlock_all_unlock));
        }


        recyclerView = (RecyclerView) findViewById(R.id.ad_unlock_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Mode 0 matches category type 0, which is the "all unlock" choice in the popup.
        adapter = new NavigationAdapter(this, 0);
        recyclerView.setAdapter(adapter);
    }

    //点击分类（按钮），弹出PopupWindow
    private void onCategoryClick(View anchorView) {
        // The first tap builds the popup and shows it; later taps only show the instance that
        // already exists.
        if (popupWindow == null) {
            //初始化PopupWindow弹窗布局
            showCategoryPopup(anchorView);
        } else {
            //再次显示已有的弹窗
            popupWindow.showAsDropDown(anchorView);
        }
        //箭头旋转为0°
        ViewCompat.setRotation(arrowIcon, 0);
        // Dims this activity's window behind the popup; the popup's dismiss listener resets it to
        // 1.
        setWindowAlpha(0.5f);
    }

    /**
     * 初始化PopupWindow弹窗布局
     */
    private void showCategoryPopup(View anchorView) {
        //初始化PopupWindow弹窗布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.analysis_pop, null);

        //实例化adapter
        categoryAdapter = new CategoryAdapter(this);
        //实例化listview
        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        //listview添加adapter
        listView.setAdapter(categoryAdapter);

        // Fixed width of 250dp, converted to pixels for this screen; the height wraps the list.
        popupWindow = new PopupWindow(popupView, DensityUtil.dpToPx(this, 250f), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_edit_more_bg));
        // With outside touches enabled and focusable set below, a tap outside or the back key
        // dismisses the popup, which fires the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        //设置动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        //设置可触摸
        popupWindow.setTouchable(true);
        //能够获取焦点
        popupWindow.setFocusable(true);
        //在指定的view下方弹出popupWindow
        popupWindow.showAsDropDown(anchorView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first fires the dismiss listener, which restores the arrow and the
                // alpha before the list is reloaded.
                CategoryAdapter.CategoryItem item = (CategoryAdapter.CategoryItem) parent.getAdapter().getItem(position);
                popupWindow.dismiss();
                int type = item.type;
                // Only the label is derived from the type: 1 shows the theme label, and 0 or any
                // other value shows "all unlock". The adapter always gets the raw type, so a type
                // of 2 would show "all unlock" while the adapter runs in mode 2.
                switch (type) {
                    case 0:
                        selectedCategory = getString(R.string.ad_unlock_all_unlock);
                        break;
                    case 1:
                        selectedCategory = getString(R.string.menu_theme);
                        break;
                    default:
                        selectedCategory = getString(R.string.ad_unlock_all_unlock);
                        break;
                }

                categoryText.setText(selectedCategory);

                // The mode has to be set before `reload` so that the reload uses the new category.
                adapter.setMode(type);
                adapter.reload();
            }
        });

        //设置弹窗消失后监听事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //箭头恢复为180°
                ViewCompat.setRotation(arrowIcon, 180);
                setWindowAlpha(1f);
            }
        });
    }

    private void setWindowAlpha(float alpha) {
        ADUnlockActivity activity = this;
        // Only this activity's window alpha is changed, so the screen behind the popup is dimmed.
        if (activity != null) {
            // The alpha is written into a copy of the window attributes and only takes effect once
            // `setAttributes` applies it.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    protected boolean shouldShowAds() {
        // Returning false turns off this base-class hook for this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the listener registration done for the adapter, so the adapter's unlock
        // callbacks stop once this activity is gone.
        adapter.unregisterUnlockListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is only passed on to the superclass.
        if (requestCode == 4128 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
