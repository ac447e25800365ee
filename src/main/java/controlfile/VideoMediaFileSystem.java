/*
 * Presents device videos as a MediaFileSystem by setting the base class's content URI, data column
 * and title column to the MediaStore video ones, and wraps each file as a VideoFileItem.
 * getInstance creates the single instance on its first call and returns that same object
 * afterwards.
 */
package controlfile;

import android.provider.MediaStore;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.media.MediaFileSystem;

import java.io.File;

/**
 * 录像文件系统
 */
public class VideoMediaFileSystem extends MediaFileSystem {

    private static VideoMediaFileSystem instance = null;

    private VideoMediaFileSystem() {
        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        dataColumn = MediaStore.Video.Media.DATA;
        titleColumn = MediaStore.Video.Media.TITLE;
    }


    public static VideoMediaFileSystem getInstance() {
        if (instance == null) {
            instance = new VideoMediaFileSystem();
        }
        return instance;
    }

    @Override
    protected String getPathPrefix() {
        return null;
    }

    @Override
    protected FileItem wrapFile(File file) {
        return new VideoFileItem(file);
    }

    /**
     * 判断路径是否为录像路径，且对应的文件存在．
     */
    public static boolean isVideoPathExisting(String path) {
        String bucketPath;
        if (path.equals("video://")) {
            bucketPath = PathUtils.getVideoRootPath();
        } else if (path.startsWith("video://")) {
            bucketPath = path.substring(8);
        } else {
            return false;
        }

        File bucketFile = new File(bucketPath);
        boolean existed = bucketFile.exists();
        return existed;
    }
}
