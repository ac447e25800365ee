package controlfile;

import android.graphics.drawable.Drawable;

import com.manager.fs.FileItem;

/**
 * Makes the picture that stands for a file of one type, or null when it cannot.
 */
public interface ThumbnailProvider {
    Drawable loadDrawable(FileItem file);
}
