/*
 * Turns a view into a PNG file and hands it to another app: share renders the view into a bitmap,
 * writes it under MessageBoxConfig.IMG_DOWNLOAD_DIR with a time-stamped name, then sends a content
 * URI of that file in an ACTION_SEND intent.
 */
package com.manager.explorer.pop.app.messagebox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.manager.explorer.pop.app.IntentFactory;
import com.manager.explorer.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares what a message box page shows: the view is drawn into a PNG under
 * MessageBoxConfig.IMG_DOWNLOAD_DIR and sent to one app (by package) with ACTION_SEND.
 */
public class ImageShareHelper {

    /**
     * isClean first removes the pictures earlier shares left in the folder.
     */
    public void share(Activity activity, String packageName, boolean isClean, View view) {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects a zero width or
        // height, so nothing is shared then.
        if (activity == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        File dir = new File(MessageBoxConfig.IMG_DOWNLOAD_DIR);
        if (isClean) {
            // listFiles gives null when the folder does not exist yet; every file found is
            // deleted, not only earlier shares.
            File[] old = dir.listFiles();
            if (old != null) {
                for (File f : old) {
                    f.delete();
                }
            }
        }
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.d("share image not saved: " + e);
            // When the file cannot be written nothing is sent; the finally block still frees the
            // bitmap and closes the stream.
            return;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, IntentFactory.getContentUri(activity, file.getAbsolutePath()));
        // The receiving app can read the file through the content URI only with this read grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With a null or empty package the intent goes to any app that takes image/png.
        if (packageName != null && packageName.length() > 0) {
            intent.setPackage(packageName);
        }
        // A named package that is not installed ends here and is only logged.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("no app to share to: " + packageName);
        }
    }
}
