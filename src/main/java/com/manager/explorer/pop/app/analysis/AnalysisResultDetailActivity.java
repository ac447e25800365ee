package com.manager.explorer.pop.app.analysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AnalysisDirFragment;
import controlfile.AnalysisDirFragment2;
import controlfile.AnalysisListAdapter;
import controlfile.AnalysisLoader2;
import controlfile.AnalysisResultBaseFragment;
import controlfile.BaseActivity;
import controlfile.MenuEntry;
import controlfile.ResultFragment;

import java.util.List;

/**
 * The screen of one result group of a storage analysis: the group's files in the fragment made
 * for its kind, with select all / none / range in the menu and delete / move at the bottom.
 */
public class AnalysisResultDetailActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "title";
    /** With the app folders group: their files as one list instead of one folder per app. */
    public static final String EXTRA_FLAT = "flat";
    private static final String FRAGMENT_TAG = "analysis_result";

    private AnalysisListAdapter fragment;

    /**
     * Opens the group (a name such as "largefile" or "duplicate") of the analysis id of path.
     */
    public static void open(Context context, String path, String group, int id, String title) {
        Intent intent = new Intent(context, AnalysisResultDetailActivity.class);
        intent.putExtra(AnalysisListAdapter.ARG_PATH, path);
        intent.putExtra(AnalysisListAdapter.ARG_GROUP, group);
        intent.putExtra(AnalysisListAdapter.ARG_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The fragment for a group: equal files and redundant files in groups, folder sizes as a
     * folder tree, files by app per app, or with flat the files in all apps' folders as one
     * list, the rest as a plain list.
     */
    static AnalysisListAdapter createFragment(String group, boolean flat) {
        if ("duplicate".equals(group) || "redundant".equals(group)) {
            return new ResultFragment();
        } else if ("dirsize".equals(group)) {
            return new AnalysisDirFragment2();
        } else if ("appfolder".equals(group)) {
            return flat ? new AnalysisLoader2() : new AnalysisDirFragment();
        }
        return new AnalysisResultBaseFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String group = intent.getStringExtra(AnalysisListAdapter.ARG_GROUP);
        // Made before the base class asks for the menu entries, which the fragment gives.
        fragment = createFragment(group, intent.getBooleanExtra(EXTRA_FLAT, false));
        Bundle args = new Bundle();
        args.putString(AnalysisListAdapter.ARG_PATH, intent.getStringExtra(AnalysisListAdapter.ARG_PATH));
        args.putString(AnalysisListAdapter.ARG_GROUP, group);
        args.putInt(AnalysisListAdapter.ARG_ID, intent.getIntExtra(AnalysisListAdapter.ARG_ID, 0));
        args.putInt(AnalysisListAdapter.ARG_VIEW_TYPE, "dirsize".equals(group) ? 4 : 0);
        fragment.setArguments(args);
        super.onCreate(savedInstanceState);
        String title = intent.getStringExtra(EXTRA_TITLE);
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.analysis_result_detail_title) : title);
        setContentView(R.layout.analysis_result_detail_activity);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.analysis_result_detail_container, fragment, FRAGMENT_TAG)
                .commitNow();
    }

    @Override
    protected void populateMenu(List<MenuEntry> menuItems) {
        fragment.addMenuItems(menuItems);
    }

    public AnalysisListAdapter getFragment() {
        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
