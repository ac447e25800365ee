package controlfile;

import com.manager.explorer.util.MimeUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A search of the file index: the categories of files wanted (none means all) and the time range
 * they were added in.
 */
public class FileQuery {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_APK = 6;
    public static final int TYPE_DOWNLOAD = 7;
    public static final int TYPE_OTHER = 100;
    /**
     * Every new file, whatever its category.
     */
    public static final int TYPE_ALL = 20165;

    private final Set<Integer> types = new HashSet<Integer>();
    private long fromTime = -1;
    private long toTime = -1;

    public void addType(int type) {
        types.add(type);
    }

    /**
     * Files added from fromTime (included) to toTime (excluded), in milliseconds.
     */
    public void setTimeRange(long fromTime, long toTime) {
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    /**
     * True when the file's category, or its being in a Download folder, is one of the wanted types.
     */
    public boolean matches(String path) {
        if (types.isEmpty() || types.contains(TYPE_ALL)) {
            return true;
        }
        return types.contains(categoryOf(path)) || (types.contains(TYPE_DOWNLOAD) && isDownload(path));
    }

    /**
     * The category of a file from its name.
     */
    public static int categoryOf(String path) {
        int type = MimeUtils.getFileType(path);
        if (MimeUtils.isImage(type)) {
            return TYPE_IMAGE;
        } else if (MimeUtils.isAudio(type)) {
            return TYPE_AUDIO;
        } else if (MimeUtils.isVideo(type)) {
            return TYPE_VIDEO;
        } else if (MimeUtils.isDocument(path)) {
            return TYPE_DOCUMENT;
        } else if (MimeUtils.isArchive(type)) {
            return TYPE_ARCHIVE;
        } else if (MimeUtils.isApk(type)) {
            return TYPE_APK;
        }
        return TYPE_OTHER;
    }

    public static boolean isDownload(String path) {
        return path.toLowerCase(Locale.US).contains("/download/");
    }
}
