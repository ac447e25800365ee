/*
 * Supplies image files from MediaStore's external images table, reading file paths from the DATA
 * column and album names from the bucket display name. The single instance is created lazily,
 * includes every row and wraps each file as an ImageFile.
 */
package controlfile;

import android.provider.MediaStore;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.media.MediaSource;

import java.io.File;

public class ImageMediaSource extends MediaSource {

    private static ImageMediaSource instance;

    private ImageMediaSource() {
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        dataColumn = MediaStore.Images.ImageColumns.DATA;
        bucketNameColumn = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
    }

    public static ImageMediaSource getInstance() {
        if (instance == null) {
            instance = new ImageMediaSource();
        }

        return instance;
    }

    @Override
    protected String getSelection() {
        // No selection, so every row of the images table is included.
        return null;
    }

    @Override
    protected FileItem createFile(File file) {
        return new ImageFile(file);
    }

    public static boolean pathExists(String path) {
        String ph;
        if (path.equals("pic://"))
            ph = PathUtils.getPicturesPath();
        else if (path.startsWith("pic://"))
            ph = path.substring("pic://".length());
        else
            return false;

        File folder = new File(ph);

        return folder.exists();
    }
}
