package com.manager.explorer.ui.topclassify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppPreferences;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.ExplorerPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The category strip of the transfer page: apps, pictures, music, videos and other files, each
 * with the number of its files received since the user last opened it. A tap opens the category
 * in the transfer page and counting starts again from then.
 */
public class TopClassifyManager extends TopClassify {
    /** The categories, by the type the transfer history keeps them under. */
    private static final int[] TYPES = {1, 2, 3, 4, 5};
    private static final int[] ICONS = {R.drawable.library_app, R.drawable.library_image,
            R.drawable.library_musicplay, R.drawable.library_video, R.drawable.format_folder};
    private static final int[] TITLES = {R.string.home_category_apps, R.string.home_category_pictures,
            R.string.home_category_music, R.string.home_category_videos, R.string.file_transfer_category_files};

    private final RecyclerView.Adapter<?> adapter;
    private final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
    private List<View> rows;

    /**
     * The adapter, when given, is told to redraw when the counts change.
     */
    public TopClassifyManager(String key, Context context, RecyclerView.Adapter<?> adapter) {
        super(key, context);
        this.adapter = adapter;
    }

    /**
     * The title of a category, for its type.
     */
    public static int getTitleRes(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return TITLES[i];
            }
        }
        return R.string.file_transfer_category_files;
    }

    @Override
    public void initItems() {
        items = new ArrayList<ClassifyItem>();
        for (int i = 0; i < TYPES.length; i++) {
            addItem("filesend://" + TYPES[i], ICONS[i], TITLES[i], TYPES[i]);
        }
    }

    @Override
    public List<View> createViews() {
        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final ClassifyItem item : items) {
            View cell = inflater.inflate(R.layout.home_classify_item, null);
            ((ImageView) cell.findViewById(R.id.item_icon)).setImageResource(item.iconRes);
            ((TextView) cell.findViewById(R.id.item_text)).setText(getString(item.titleRes));
            TextView badge = (TextView) cell.findViewById(R.id.badge_tv);
            Integer count = counts.get(item.type);
            int n = count == null ? 0 : count;
            badge.setText(n > 99 ? "99+" : String.valueOf(n));
            badge.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(item);
                }
            });
            views.add(cell);
        }
        return views;
    }

    @Override
    public int getColumnCount() {
        return TYPES.length;
    }

    /**
     * The row of cells, built on first use and again after the counts change.
     */
    public List<View> getClassifyData() {
        if (rows == null) {
            rows = buildRows();
            if (rows == null) {
                rows = new ArrayList<View>();
            }
        }
        return rows;
    }

    /**
     * The number of new files of each type, by type.
     */
    public void updateCounts(Map<Integer, Integer> newCounts) {
        counts.putAll(newCounts);
        rows = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The category opens in the transfer page that shows this strip; its files count as seen.
     */
    private void openCategory(ClassifyItem item) {
        AppPreferences.getInstance().setLastViewTime(item.type, System.currentTimeMillis());
        counts.put(item.type, 0);
        rows = null;
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        ExplorerPage page = activity == null ? null : activity.getCurrentPage();
        if (page != null && "filesend://".equals(page.getPagePath())) {
            page.setCurrentItem(new ClassifyFileItem(item.type, getString(item.titleRes)));
            page.refresh(true);
        }
    }
}
