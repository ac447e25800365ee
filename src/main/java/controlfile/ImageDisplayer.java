/*
 * Hands each decoded bitmap to a subclass and sets the drawable it returns on the loader's target
 * view. The drawable is built with the application's resources, not the view's context, and
 * loadedFrom is ignored.
 */
package controlfile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.manager.explorer.pop.FileExplorerApplication;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Puts a loaded picture on its view as the drawable a subclass makes of it.
 */
public abstract class ImageDisplayer implements BitmapDisplayer {

    protected abstract Drawable createDrawable(Resources res, Bitmap bitmap);

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The result looks the same whether the bitmap came from memory, disk or network.
        imageAware.setImageDrawable(createDrawable(FileExplorerApplication.getInstance().getResources(), bitmap));
    }
}
