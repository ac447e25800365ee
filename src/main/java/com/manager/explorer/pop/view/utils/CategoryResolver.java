package com.manager.explorer.pop.view.utils;

import android.content.Context;

import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.ExplorerPage;

/**
 * The page type (view mode) a category is shown in.
 */
public class CategoryResolver {

    /** Medium icons, for pictures and videos. */
    private static final int PAGE_TYPE_ICONS = 1;

    /**
     * Pictures and videos as icons; apps, APK files and every other category as rows.
     */
    public static int resolveCategory(Context context, String categoryPath) {
        if (PathUtils.isImagePath(categoryPath) || PathUtils.isPhotoPath(categoryPath)
                || PathUtils.isVideoPath(categoryPath)) {
            return PAGE_TYPE_ICONS;
        }
        return ExplorerPage.PAGE_TYPE_LIST;
    }
}
