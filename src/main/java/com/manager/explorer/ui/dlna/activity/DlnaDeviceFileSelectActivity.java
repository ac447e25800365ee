package com.manager.explorer.ui.dlna.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.dlna.DlnaManager;
import com.manager.explorer.pop.app.filetransfer.FileTransferPagerAdapter;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.Logger;

import controlfile.BaseActivity;
import controlfile.BaseSelectFragment;
import controlfile.DlnaDevice;
import controlfile.MusicDlnaFragment;
import controlfile.VideoDlnaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择媒体文件展示列表（DLNA投屏展示）
 */
public class DlnaDeviceFileSelectActivity extends BaseActivity implements BaseSelectFragment.SelectListener {

    /**
     * Tag used only by the debug log in onItemSelected.
     */
    private String logTag = "tag";

    /**
     * The device goes through the DlnaManager singleton rather than the Intent, so it must be set
     * before the activity starts; onCreate reads it back with getCurrentDevice.
     */
    public static void start(Context ctx, DlnaDevice castInfo) {
        DlnaManager.getInstance().setCurrentDevice(castInfo);
        final Intent intent = new Intent().setClass(ctx, DlnaDeviceFileSelectActivity.class);
        ctx.startActivity(intent);
    }

    protected Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ActionBar actionBar;
    public FileTransferPagerAdapter pagerAdapter;
    public BaseSelectFragment currentFragment;
    /**
     * Index 0 holds the music fragment and index 1 the video fragment, matching the tab titles and
     * the page positions used by onPageSelected.
     */
    private final List<BaseSelectFragment> fragments = new ArrayList<>();
    private DlnaDevice castInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_select_file);
        setTitle(getString(R.string.dlna_select_file_title));
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // The layout's confirm button is hidden because choosing a file here needs no confirmation
        // step.
        hideConfirmButton();
        tabLayout = (TabLayout) findViewById(R.id.activity_file_tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        castInfo = DlnaManager.getInstance().getCurrentDevice();

        List<String> tabTitle = new ArrayList<>();
        tabTitle.add(getResources().getString(R.string.category_music));
        tabTitle.add(getResources().getString(R.string.category_movie));

        for (String title : tabTitle) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        viewPager = (ViewPager) findViewById(R.id.activity_file_viewpager);
        MusicDlnaFragment musicFragment;
        VideoDlnaFragment videoFragment;
        final FragmentManager fm = getSupportFragmentManager();
        // After a restore the pager's fragments already exist and are looked up by their position
        // tags. The lookup must succeed, because setDevice is called on the result without a null
        // check.
        if (savedInstanceState != null) {
            musicFragment = (MusicDlnaFragment) fm.findFragmentByTag(getFragmentTag(0));
            videoFragment = (VideoDlnaFragment) fm.findFragmentByTag(getFragmentTag(1));
        } else {
            musicFragment = new MusicDlnaFragment();
            videoFragment = new VideoDlnaFragment();
        }
        // The device is set on both new and restored fragments, since a restored fragment does not
        // get it back from the Intent.
        musicFragment.setDevice(castInfo);
        videoFragment.setDevice(castInfo);
        fragments.add(musicFragment);
        fragments.add(videoFragment);
        pagerAdapter = new FileTransferPagerAdapter(fm, fragments, tabTitle);
        // With two pages, a limit of 1 keeps both fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // The first page is selected at launch, so the music fragment counts as current until the
        // user swipes.
        currentFragment = fragments.get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The page position is used directly as an index into fragments, which is laid out
                // in the same order as the pages.
                currentFragment = fragments.get(arg0);
                currentFragment.refreshList();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onItemSelected(int count) {
        // Only logs; this screen shows no selection count.
        Logger.debug(logTag, "TransferFileSelectActivity update confirmbth text");
    }

    private void hideConfirmButton() {
        TextView bt = (TextView) findViewById(R.id.confirm_btn);
        bt.setVisibility(View.GONE);
    }

    /**
     * Builds the "android:switcher:<viewpager id>:<position>" tag. For example, id 0 gives the
     * music page's tag and id 1 the video page's.
     */
    private String getFragmentTag(long id) {
        return "android:switcher:" + R.id.activity_file_viewpager + ":" + id;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The home indicator is tinted white again on every start.
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().tintResourceDrawable(getHomeAsUpIcon(), R.color.white));
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onSelectionDone() {
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With nothing on the fragment back stack, back leaves for the explorer instead of the
        // default finish; otherwise it pops one entry.
        if (fm.getBackStackEntryCount() == 0) {
            returnToExplorer();
        } else
            fm.popBackStack();
    }

    @Override
    protected void onResume() {
        // The current page's adapter is reset before the screen returns, which clears any state
        // left from before.
        if (currentFragment != null && currentFragment.getAdapter() != null)
            currentFragment.getAdapter().reset();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (currentFragment != null && currentFragment.getAdapter() != null)
            currentFragment.getAdapter().reset();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            returnToExplorer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void returnToExplorer() {
        // If no explorer instance exists, no path is opened, but this screen still finishes.
        FileExplorerActivity fragment = FileExplorerActivity.getInstance();
        if (null != fragment) {
            fragment.openPath("dlna_device://");
        }
        finish();
    }
}
