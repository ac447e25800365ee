package controlfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.manager.explorer.pop.AppPaths;
import com.manager.fs.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes the thumbnail of a file of the types it supports and keeps it in a folder of
 * thumbnails, so the next time it is read from there; a thumbnail older than its file is made
 * again.
 */
public abstract class BaseThumbnailProvider implements ThumbnailProvider {
    protected final Context context;

    public BaseThumbnailProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The extensions of the files this provider makes thumbnails of.
     */
    public abstract String[] getSupportedExtensions();

    /**
     * The folder the thumbnails are kept in, or null when there is none.
     */
    protected abstract String getThumbnailDir();

    protected abstract Bitmap doGenerateThumbnail(FileItem file);

    protected abstract Bitmap.CompressFormat getCompressFormat(FileItem file);

    /**
     * The app's own folder on the storage, where thumbnails are best kept.
     */
    protected File getPreferredRoot() {
        return new File(AppPaths.BASE_DIR);
    }

    @Override
    public Drawable loadDrawable(FileItem file) {
        Bitmap bitmap = null;
        File cached = getCacheFile(file);
        if (cached != null && cached.isFile() && cached.lastModified() >= file.getLastModified()) {
            bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
        }
        if (bitmap == null) {
            bitmap = doGenerateThumbnail(file);
            if (bitmap != null && cached != null) {
                save(bitmap, cached, getCompressFormat(file));
            }
        }
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The thumbnail's file: named from the file's path, so each file has its own.
     */
    private File getCacheFile(FileItem file) {
        String dir = getThumbnailDir();
        if (dir == null || file.getPath() == null) {
            return null;
        }
        return new File(dir, Integer.toHexString(file.getPath().hashCode()) + "_" + file.getSize());
    }

    private static void save(Bitmap bitmap, File target, Bitmap.CompressFormat format) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            target.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    target.delete();
                }
            }
        }
    }

    /**
     * A new bitmap of the picture with the icon drawn over its middle.
     */
    protected Bitmap overlayIcon(Bitmap picture, Bitmap icon) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float left = (result.getWidth() - icon.getWidth()) / 2f;
        float top = (result.getHeight() - icon.getHeight()) / 2f;
        canvas.drawBitmap(icon, left, top, null);
        return result;
    }
}
