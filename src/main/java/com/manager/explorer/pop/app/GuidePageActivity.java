/*
 * Shows a full-screen, three-page first-run guide in a ViewPager and then hands off to the file
 * explorer. onCreate calls initDots, which builds the pages through initPages along with one
 * indicator dot and one color pair per page. It then calls createDiskAnalysisShortcut, which needs
 * those lists to wire the adapter, the page listener, the dot row and the start button. Each swipe
 * drives the dot selection, a background color animation and a slower parallax scroll of a wide
 * image, whose ratio is measured after layout. A configuration change rebuilds the pages and the
 * wiring while keeping the checkbox state and the current page.
 */
package com.manager.explorer.pop.app;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ColorAnimationView;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.request.PermissionRequest;

import controlfile.NewFileNotifyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuidePageActivity extends BaseActivity {

    private HorizontalScrollView largeImageView;
    private ImageView bgImage;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private List<View> pages;
    private List<CheckBox> dots;
    /**
     * Width of one pager page in pixels; it stays 0 until the posted measurement runs, so
     * scrollImage scrolls to 0 before then.
     */
    private int pageWidth;
    /**
     * Ratio of the background image's scrollable width to the pager's total scrollable width, set
     * by the posted measurement.
     */
    private float scaleFactor;
    /**
     * Index of the dot now checked, which selectDot needs in order to uncheck it; it starts at 0
     * to match the dot checked in initDots.
     */
    private int currentDot;
    /**
     * Last selected page, which onConfigurationChanged restores after the adapter is rebuilt.
     */
    private int currentPage;
    private ColorAnimationView colorAnimationView;
    private ColorAnimationView.ColorPair[] colorStyles;
    private CheckBox newFileCheckBox;
    /**
     * Kept so that a rebuild can remove the old listener before adding a new one; otherwise both
     * would fire on every scroll.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_page_activity);

        // Must run first, because it fills pages, dots and colorStyles, and
        // createDiskAnalysisShortcut reads all three.
        initDots();
        createDiskAnalysisShortcut();
        logGuideShow();
    }

    /**
     * Looks up the views and wires the pager, dot row and start button. It runs again on each
     * configuration change, so the adapter, page listener, dot row and click listener are replaced
     * rather than added twice.
     */
    private void createDiskAnalysisShortcut() {
        colorAnimationView = (ColorAnimationView) findViewById(R.id.color_animation_view);
        largeImageView = (HorizontalScrollView) findViewById(R.id.large_image_view);
        bgImage = (ImageView) findViewById(R.id.bg_img);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);

        dotLayout = (LinearLayout) findViewById(R.id.lin_dot);
        viewPager.setPageTransformer(true, new PageTransformer());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                // The adapter only attaches and detaches the prebuilt views held in pages;
                // isViewFromObject works because instantiateItem returns the view itself.
                container.addView(pages.get(index));
                return pages.get(index);
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView(pages.get(index));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both effects take the fractional position, so they follow the finger instead of
                // jumping when the page changes.
                updateAnimation(position, positionOffset);
                scrollImage(position, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    default:
                        break;
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        int width = getResources().getDimensionPixelSize(R.dimen.dp_6);
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_10);
        // Every rebuild reuses the same dot CheckBox instances, and a view can have only one
        // parent, so the row is emptied before the dots are re-added.
        dotLayout.removeAllViews();
        for (CheckBox box :
                dots) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.rightMargin = margin;
            dotLayout.addView(box, params);
        }
        colorAnimationView.setColorPairs(colorStyles);

        Button startBtn = (Button) findViewById(R.id.guide_page_start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the guide as seen before leaving; the checkbox decides whether the
                // floating new-file notice is switched on.
                AppSettings2.getInstance().putBoolean("KEY_GUIDE_PAGE", true);
                logGuideClick(newFileCheckBox.isChecked());
                if(newFileCheckBox.isChecked()) {
                    //打开保存的悬浮框开关
                    NewFileNotifyManager.getInstance().switchFloat(true);
                }else {
                    onCheckSkipped();
                }
                openFileExplorer();
            }
        });

        // Widths are 0 before layout, so the measurement is posted to run once the pager is laid
        // out. Example: a page width of 1080 with three pages gives 2160 px of paging scroll; a
        // 2160 px background gives 1080 px of image scroll, so scaleFactor is 0.5.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageWidth = viewPager.getWidth();
                float imageWidth = pageWidth * pages.size();
                float bgImageWidth = bgImage.getWidth();
                float pagingScrollWidth = imageWidth - pageWidth;
                float imageScrollWidth = bgImageWidth - pageWidth;
                scaleFactor = imageScrollWidth / pagingScrollWidth;
            }
        });
    }

    private void onCheckSkipped() {
    }

    /**
     * Builds three pages from two layouts, and only the third has the checkbox. Its initial state
     * comes from newFileChecked, so a rebuild keeps the user's choice, and newFileCheckBox is
     * reassigned to the new page's checkbox.
     */
    private void initPages(boolean newFileChecked) {
        pages = new ArrayList<View>();

        View page1 = LayoutInflater.from(this).inflate(R.layout.guide_page_item, null);
        ((TextView) page1.findViewById(R.id.guide_page_item_txt_title)).setText(R.string.auto_backup_txt);
        ((TextView) page1.findViewById(R.id.guide_page_item_txt_msg)).setText(R.string.auto_backup_guide_msg);
        ((ImageView)page1.findViewById(R.id.guide_page_item_img)).setImageResource(R.drawable.guide_page_autobackup_img);
        pages.add(page1);

        View page2 = LayoutInflater.from(this).inflate(R.layout.guide_page_item, null);
        ((TextView) page2.findViewById(R.id.guide_page_item_txt_title)).setText(R.string.guide_page_01_title);
        ((TextView) page2.findViewById(R.id.guide_page_item_txt_msg)).setText(R.string.guide_page_01_msg);
        pages.add(page2);

        View page3 = LayoutInflater.from(this).inflate(R.layout.guide_page_item_checkbox, null);
        ((TextView) page3.findViewById(R.id.guide_page_item_txt_title)).setText(R.string.guide_page_02_title);
        ((TextView) page3.findViewById(R.id.guide_page_item_txt_msg)).setText(R.string.guide_page_02_msg);

        TextView tv = (TextView) page3.findViewById(R.id.guide_page_item_txt_checkbox);
        tv.setText(R.string.guide_page_02_checkbox);
        newFileCheckBox = (CheckBox) page3.findViewById(R.id.guide_page_item_checkbox);
        newFileCheckBox.setChecked(newFileChecked);
        newFileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box asks for the overlay permission. If the request is denied,
                // the box is unchecked again, which re-enters this listener with false and does
                // nothing more.
                if(isChecked){
                    //申请悬浮窗权限
                    if(!PermissionRequest.isGranted(GuidePageActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW)){
                        PermissionRequest.with(GuidePageActivity.this)
                                .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                                .request(new PermissionCallback() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied() {
                                newFileCheckBox.setChecked(false);
                            }
                        });
                    }
                }
            }
        });
        pages.add(page3);
    }

    /**
     * Creates one disabled dot per page, so taps can't toggle the dots and only selectDot changes
     * them; the first dot is checked to match page 0.
     */
    private void initDots() {
        //刚进入引导页时，newFileCheckBox为null
        initPages(false);
        dots = new ArrayList<CheckBox>();
        for (int i = 0; i < pages.size(); i++) {
            CheckBox dot = new CheckBox(this);
            dot.setEnabled(false);
            dot.setBackgroundResource(R.drawable.guide_page_dot_selector);
            dots.add(dot);
        }
        dots.get(0).setChecked(true);

        // cp has five rows and each page uses one, so at most five pages can get colors; with
        // three pages the last two rows go unused.
        colorStyles = new ColorAnimationView.ColorPair[pages.size()];
        String[][] cp = {
                {"#c1e0ff", "#f5fdff"},
                {"#cbeeff", "#f5fdff"},
                {"#d4fff8", "#f4fffd"},
                {"#e5fed8", "#f4ffff"},
                {"#f7fed1", "#fffff8"}
        };
        for (int i = 0; i < pages.size(); i++) {
            ColorAnimationView.ColorPair colorPair = new ColorAnimationView.ColorPair();
            colorPair.startColor = Color.parseColor(cp[i][0]);
            colorPair.endColor = Color.parseColor(cp[i][1]);
            colorStyles[i] = colorPair;
        }
    }

    /**
     * Calling finish removes the guide from the back stack, so pressing back in the explorer does
     * not return here.
     */
    private void openFileExplorer(){
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.putExtra("splash", "show_app");
        startActivity(intent);
        finish();
    }

    /**
     * Any exception thrown while building or logging the event is printed and swallowed, so
     * analytics cannot break onCreate.
     */
    private void logGuideShow() {
        try {
            JSONObject contentObject = new JSONObject();
            contentObject.put("event", "show");
            contentObject.put("feature", "file_notify");
            StatisticsManager
                    .getInstance().logEvent("scene_guide_show", contentObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records whether the checkbox was ticked when start was pressed; failures are swallowed as in
     * logGuideShow.
     */
    private void logGuideClick(boolean newFileCheckBox) {
        try {
            JSONObject contentObject = new JSONObject();
            contentObject.put("event", "click");
            contentObject.put("new_file_checkbox", newFileCheckBox);
            StatisticsManager
                    .getInstance().logEvent("scene_guide_click", contentObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不允许返回
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Unchecks the previous dot before checking the new one; if both indexes are the same, that
     * dot still ends up checked.
     */
    private void selectDot(int index) {
        dots.get(currentDot).setChecked(false);
        dots.get(index).setChecked(true);
        currentDot = index;
    }

    /**
     * Maps the swipe position onto a 3000 ms color animation. With three pages num is 2, so
     * position 1 with offset 0.5 gives (1.5 / 2) * 3000 = 2250 ms. A single page leaves no range
     * to map, so the method returns.
     */
    private void updateAnimation(int position, float positionOffset) {
        int num = pages.size() - 1;
        if (num == 0) {
            return;
        }
        int elapsedTime = (int) ((position + positionOffset) / num * 3000);
        colorAnimationView.setCurrentPlayTime(elapsedTime);
    }

    /**
     * Scrolls the background by a third of the scaled swipe distance and keeps the vertical
     * scroll. With pageWidth 1080, scaleFactor 0.5, position 1 and a 540 px offset, scrollX is
     * 1620, and the image moves to 1620 * 0.5 / 3 = 270 px.
     */
    private void scrollImage(int position, int positionOffsetPixels) {
        float scrollX = position * pageWidth + positionOffsetPixels;
        largeImageView.scrollTo((int) (scrollX * scaleFactor / 3), largeImageView.getScrollY());
    }

    /**
     * Shifts each page's non-image children by 1.5 times the page width per unit of position, so
     * text moves faster than its page while images move with it. Example: a width of 1000 at
     * position -0.5 gives a translation of -750 px; the page root is cast to ViewGroup, so it must
     * be one.
     */
    private class PageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // only pages in [-1, 1] are shifted; image children stay in place
            if (!(position < -1) && position <= 1) {
                float viewWidth = page.getWidth();
                float offsetX = viewWidth * 1.5f;
                ViewGroup itemContainer = (ViewGroup) page;
                for (int i = 0; i < itemContainer.getChildCount(); i++) {
                    View view = itemContainer.getChildAt(i);
                    if (view != null && !(view instanceof ImageView)) {
                        view.setTranslationX(offsetX * position);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the pages from the current resources, passing on the checkbox state, then rewires
     * everything and returns to the last page. newFileCheckBox is read before initPages replaces
     * it, and the posted block measures again, just as createDiskAnalysisShortcut does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initPages(newFileCheckBox == null ? false : newFileCheckBox.isChecked());
        createDiskAnalysisShortcut();
        viewPager.setCurrentItem(currentPage);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageWidth = viewPager.getWidth();
                float imageWidth = pageWidth * pages.size();
                float bgImageWidth = bgImage.getWidth();
                float pagingScrollWidth = imageWidth - pageWidth;
                float imageScrollWidth = bgImageWidth - pageWidth;
                scaleFactor = imageScrollWidth / pagingScrollWidth;
            }
        });
    }
}
