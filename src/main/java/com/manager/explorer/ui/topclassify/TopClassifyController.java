package com.manager.explorer.ui.topclassify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.view.FileExplorerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import controlfile.HomeAdapter;

/**
 * The category strip of the home page: one cell per library (pictures, music, videos, documents,
 * apps, archives, downloads) with the number of its items that came since the user last opened it. A tap
 * opens the library in the main window. The cells are in the order the remote sort config gives,
 * else in the default order.
 */
public class TopClassifyController extends TopClassify {
    private final HomeAdapter adapter;
    private final ClassifyStatsLoader statsLoader;
    private List<View> rows;

    public TopClassifyController(String key, Context context, HomeAdapter adapter) {
        super(key, context);
        this.adapter = adapter;
        statsLoader = new ClassifyStatsLoader(context);
        statsLoader.setCallback(new ClassifyStatsLoader.StatsCallback() {
            @Override
            public void onStatsLoaded(Map<Integer, ClassifyStatsLoader.CategoryStat> stats) {
                applyStats(stats);
            }
        });
        statsLoader.loadStats();
    }

    /**
     * Runs inside the TopClassify constructor, so it uses no field of this class. The item's type
     * is the category id ClassifyStatsLoader keeps its count under: 9 pictures, 6 music, 7 videos,
     * 5 documents, 4 apps, 2 archives, 3 downloads.
     */
    @Override
    public void initItems() {
        items = new ArrayList<ClassifyItem>();
        addItem("pic://", R.drawable.library_image, R.string.home_category_pictures, 9);
        addItem("music://", R.drawable.library_musicplay, R.string.home_category_music, 6);
        addItem("video://", R.drawable.library_video, R.string.home_category_videos, 7);
        addItem("book://", R.drawable.library_document, R.string.home_category_documents, 5);
        addItem("app://", R.drawable.library_app, R.string.home_category_apps, 4);
        addItem("archive://", R.drawable.library_compress, R.string.home_category_archives, 2);
        addItem(AppSettings.getInstance().getDownloadPath(), R.drawable.format_folder, R.string.home_category_downloads, 3);
        applySortConfig();
    }

    /**
     * Moves the cells named by the sort config to the front, in its order.
     */
    private void applySortConfig() {
        ClassifySortConfig config = ClassifySortConfig.getInstance();
        if (config == null || config.getSortConfig() == null || config.getSortConfig().sortArray == null) {
            return;
        }
        List<ClassifyItem> sorted = new ArrayList<ClassifyItem>();
        for (String k : config.getSortConfig().sortArray) {
            for (ClassifyItem item : items) {
                if (item.key.equalsIgnoreCase(k) && !sorted.contains(item)) {
                    sorted.add(item);
                }
            }
        }
        for (ClassifyItem item : items) {
            if (!sorted.contains(item)) {
                sorted.add(item);
            }
        }
        items = sorted;
    }

    @Override
    public List<View> createViews() {
        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final ClassifyItem item : items) {
            if (!item.visible) {
                continue;
            }
            View cell = inflater.inflate(R.layout.home_classify_item, null);
            ((ImageView) cell.findViewById(R.id.item_icon)).setImageResource(item.iconRes);
            ((TextView) cell.findViewById(R.id.item_text)).setText(getString(item.titleRes));
            TextView badge = (TextView) cell.findViewById(R.id.badge_tv);
            int count = item.stats == null ? 0 : item.stats.count;
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            cell.setFocusable(true);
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
        return 4;
    }

    /**
     * The rows of cells, built on first use and again when the counts change.
     */
    public List<View> getViews() {
        if (rows == null) {
            rows = buildRows();
            if (rows == null) {
                rows = new ArrayList<View>();
            }
        }
        return rows;
    }

    public void resume() {
        statsLoader.loadStats();
    }

    public void destroy() {
        statsLoader.setCallback(null);
        statsLoader.unregisterListeners();
    }

    private void applyStats(Map<Integer, ClassifyStatsLoader.CategoryStat> stats) {
        if (stats == null) {
            return;
        }
        for (ClassifyItem item : items) {
            item.stats = stats.get(item.type);
        }
        rows = null;
        adapter.refreshItemDeferred(1);
    }

    /**
     * Counting starts again from now, and the library opens.
     */
    private void openCategory(ClassifyItem item) {
        AppSettings.getInstance().setCategoryTime(item.type, System.currentTimeMillis());
        if (item.stats != null) {
            item.stats.count = 0;
        }
        rows = null;
        adapter.refreshItemDeferred(1);
        if (context instanceof FileExplorerActivity) {
            ((FileExplorerActivity) context).openPath(item.key);
        }
    }
}
