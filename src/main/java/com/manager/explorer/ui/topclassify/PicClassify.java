/*
 * Builds the two tiles of the pictures page on top of CategoryClassify. initItems replaces the
 * item list with a recently-created tile and a camera-folder tile, and getTitle names the page
 * from a string resource.
 */
package com.manager.explorer.ui.topclassify;

import android.content.Context;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;

/**
 * The pictures page's tiles: recently added pictures and the camera's.
 */
public class PicClassify extends CategoryClassify {

    public PicClassify(String key, Context context) {
        super(key, context);
    }

    @Override
    public void initItems() {
        // A new list on each call, so running initItems again starts over and does not add the
        // tiles twice.
        items = new ArrayList<ClassifyItem>();
        addItem(new ClassifyItem(recentCreateKey, R.drawable.category_created,
                R.string.classify_recently_create, 3));
        addItem(new ClassifyItem(getFolderKey("DCIM/Camera"), R.drawable.category_camera,
                R.string.classify_camera, 5));
    }

    @Override
    protected int getClassifyType() {
        return 1;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.home_category_pictures);
    }
}
