/*
 * Supplies the music page's title and its two header tiles, recently played and recently added.
 * Type 2 marks the page as music for CategoryClassify.
 */
package com.manager.explorer.ui.topclassify;

import android.content.Context;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;

/**
 * The music page's tiles: songs played lately and songs recently added.
 */
public class MusicClassify extends CategoryClassify {

    public MusicClassify(String key, Context context) {
        super(key, context);
    }

    @Override
    public void initItems() {
        // A new list on each call keeps a repeated initItems from doubling the tiles. The keys
        // come from onBeforeInit.
        items = new ArrayList<ClassifyItem>();
        addItem(new ClassifyItem(recentOpenKey, R.drawable.category_recentlyplay,
                R.string.classify_recently_open, 0));
        addItem(new ClassifyItem(recentCreateKey, R.drawable.category_created,
                R.string.classify_recently_create, 3));
    }

    @Override
    protected int getClassifyType() {
        return 2;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.home_category_music);
    }
}
