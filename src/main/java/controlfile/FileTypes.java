package controlfile;

import com.manager.explorer.util.MimeUtils;

/**
 * The media kinds of files, as flags that can be combined: a task collects the flags of the files
 * it changed so that only the lists showing those kinds are loaded again.
 */
public class FileTypes {
    /** Any file; tasks start their flags with it. */
    public static final int MEDIA_FILE = 1;
    public static final int MEDIA_IMAGE = 2;
    public static final int MEDIA_AUDIO = 4;
    public static final int MEDIA_VIDEO = 8;
    public static final int MEDIA_DOCUMENT = 16;

    /**
     * The media flag of the file at this path, from its name; 0 for a file of no media kind.
     */
    public static int getMediaFlags(String path) {
        int type = MimeUtils.getFileType(path);
        if (MimeUtils.isImage(type)) {
            return MEDIA_IMAGE;
        }
        if (MimeUtils.isAudio(type)) {
            return MEDIA_AUDIO;
        }
        if (MimeUtils.isVideo(type)) {
            return MEDIA_VIDEO;
        }
        if (MimeUtils.isDocument(path)) {
            return MEDIA_DOCUMENT;
        }
        return 0;
    }
}
