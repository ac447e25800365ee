package com.manager.explorer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.fs.util.FileSizeFormatter;

import controlfile.DensityUtil;

/**
 * View helpers of the main window.
 */
public class ViewUtils {

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * The drawable tinted with a colour resource.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        return DensityUtil.tint(drawable, context.getResources().getColor(colorRes));
    }

    /**
     * Shows how full the storage holding path is: "used/total" as text, and the used percentage
     * as the icon's level. A path whose volume can't be read shows no text.
     */
    public static void showStorageInfo(Context context, TextView sizeView, ImageView iconView, String path) {
        if (path == null || !PathUtils.isLocalPath(path)) {
            sizeView.setText("");
            return;
        }
        try {
            StatFs stat = new StatFs(PathUtils.normalizePath(path));
            long total = stat.getTotalBytes();
            long used = total - stat.getAvailableBytes();
            sizeView.setText(FileSizeFormatter.formatSize(used) + "/" + FileSizeFormatter.formatSize(total));
            iconView.setImageLevel(total > 0 ? (int) (used * 100 / total) : 0);
        } catch (IllegalArgumentException e) {
            sizeView.setText("");
        }
    }
}
