/*
 * Shows the message box screen: a list of cards, a loading view until the list reports its
 * contents, and an empty view when no items remain. onCreate builds the toolbar, views and
 * adapter, then asks the card manager to load cards under the same key the adapter reads. The
 * adapter calls back into updateEmptyState through its Listener. The loading view is shown until
 * that callback arrives, and then the empty view's visibility follows the adapter's item count.
 * The adapter is released when the activity is destroyed.
 */
package com.manager.explorer.pop.app.messagebox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardManager;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.statistics.StatisticsManager;

import controlfile.BaseActivity;

/**
 * Registers itself as the adapter's listener so that the adapter can report when its item count
 * may have changed.
 */
public class MessageBoxActivity extends BaseActivity implements MessageBoxAdapter.Listener {

    private ViewStub mEmptyView;
    private RecyclerView mRecyclerView;
    private MessageBoxAdapter mAdapter;
    private View mLoadingView;

    @Override
    protected ActionBar setupToolbar() {
        // The toolbar's title color comes from the current theme instead of a fixed resource
        // value. The returned support action bar is the one set up from this toolbar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.message_box_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeManager().getColor2(R.color.main_titlebar_text));
        return getSupportActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the toolbar is drawn flat even after the activity returns from
        // the background.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_box);
        // The page-show event is logged once per creation, not on each resume.
        StatisticsManager.getInstance().logEvent("mbx_page_show", "show");
        setTitle(getString(R.string.msg_box_title));
        initViews();
        // Loads cards under the same "message_box_list" key that initViews passes to the adapter.
        CardManager.getInstance().loadCards("message_box_list");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        // The stub is inflated once up front, so later calls only toggle its visibility. It starts
        // hidden until updateEmptyState decides whether the list is empty.
        mEmptyView = (ViewStub) findViewById(R.id.message_box_empty_stub);
        mEmptyView.inflate();
        mEmptyView.setVisibility(View.GONE);

        mAdapter = new MessageBoxAdapter(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.message_box_list);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Without this listener, updateEmptyState would never run, and the loading view would stay
        // on screen.
        mAdapter.setListener(this);
        mAdapter.loadData("message_box_list", true);

        mLoadingView = (View) findViewById(R.id.message_box_loading_view);
        // Stays visible until updateEmptyState hides it.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null only if onCreate did not reach initViews.
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, MessageBoxActivity.class));
        try {
            // The activity is started before the click event is logged. Any exception from logging
            // is only printed and does not stop the navigation.
            StatisticsManager.getInstance().logEvent("hpmessage_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter != null) {
            // Rebinds every row so that each item's views are redrawn for the new configuration.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateEmptyState() {
        // 隐藏空listview提示
        mLoadingView.setVisibility(View.GONE);
        // For example, a count of 0 shows the empty view, and a count of 3 hides it. The loading
        // view is hidden in both cases.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
