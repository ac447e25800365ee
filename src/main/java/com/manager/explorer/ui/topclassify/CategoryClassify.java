package com.manager.explorer.ui.topclassify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.impl.media.MediaSource;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The header tiles of a library page: views of the category (recently opened, recently added,
 * office documents...) and its usual folders. A tap opens the tile's path in the main window.
 */
public abstract class CategoryClassify extends TopClassify {
    /** The paths of the category's views; set before initItems runs. */
    protected String recentOpenKey;
    protected String recentCreateKey;
    protected String officeKey;

    public CategoryClassify(String key, Context context) {
        super(key, context);
    }

    @Override
    protected void onBeforeInit() {
        recentOpenKey = key + MediaSource.RECENT_OPEN;
        recentCreateKey = key + MediaSource.RECENT_CREATE;
        officeKey = key + MediaSource.OFFICE;
    }

    /**
     * The file category of the page: 0 documents, 1 pictures, 2 music, 3 videos.
     */
    protected abstract int getClassifyType();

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
            cell.findViewById(R.id.badge_tv).setVisibility(View.GONE);
            cell.setFocusable(true);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof FileExplorerActivity) {
                        ((FileExplorerActivity) context).openPath(item.key);
                    }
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
     * The category path of a folder of the primary storage, such as "pic://" with DCIM/Camera.
     */
    protected String getFolderKey(String folder) {
        return key + com.manager.explorer.util.PathUtils.getStorageRoots().get(0) + "/" + folder;
    }
}
