package controlfile;

import com.manager.explorer.util.MimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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

    /**
     * Files changed from fromTime (included) to toTime (excluded); a null end is left open.
     */
    public void setTimeRange(Long fromTime, Long toTime) {
        this.fromTime = fromTime == null ? -1 : fromTime;
        this.toTime = toTime == null ? -1 : toTime;
    }

    // ---- the search of the storage analysis in the file index ----

    private final List<Integer> categories = new ArrayList<Integer>();
    private final List<String> nameFilters = new ArrayList<String>();
    private String rootPath;
    private Long minSize;
    private Long maxSize;
    private int order;
    private boolean appOnly;
    private boolean folderQuery;

    /**
     * Folders rather than files are searched.
     */
    public void setFolderQuery(boolean folderQuery) {
        this.folderQuery = folderQuery;
    }

    public boolean isFolderQuery() {
        return folderQuery;
    }

    /**
     * A category of the index (the TYPE_ values, 7 for encrypted files) to search in.
     */
    public void addCategory(int category) {
        if (!categories.contains(category)) {
            categories.add(category);
        }
    }

    public List<Integer> getCategories() {
        return categories;
    }

    /**
     * Only files below this local folder.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * The folder searched in, or null for all.
     */
    public String getPath() {
        return rootPath;
    }

    /**
     * Sizes from minSize (included) to maxSize (excluded); a null end is left open.
     */
    public void setSizeRange(Long minSize, Long maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    /**
     * 1 largest first, 2 newest first.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    /**
     * A name ending such as ".tmp"; a file matches when it has one of them.
     */
    public void addNameFilter(String ending) {
        nameFilters.add(ending);
    }

    /**
     * The name endings with "|" between them, or null.
     */
    public String getNameFilter() {
        if (nameFilters.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String f : nameFilters) {
            sb.append(sb.length() == 0 ? "" : "|").append(f);
        }
        return sb.toString();
    }

    /**
     * Only the files apps keep in their folders (Android/data, Android/media, Android/obb).
     */
    public void setAppOnly(boolean appOnly) {
        this.appOnly = appOnly;
    }

    /**
     * The size, time and app-folder conditions for the index's columns, or null for none. Only
     * numbers this query holds go in it.
     */
    public String getExtensionFilter() {
        List<String> conditions = new ArrayList<String>();
        if (minSize != null) {
            conditions.add("size>=" + minSize.longValue());
        }
        if (maxSize != null) {
            conditions.add("size<" + maxSize.longValue());
        }
        if (fromTime >= 0) {
            conditions.add("lastmodified>=" + fromTime);
        }
        if (toTime >= 0) {
            conditions.add("lastmodified<" + toTime);
        }
        if (appOnly) {
            conditions.add("(path LIKE '%/Android/data/%' OR path LIKE '%/Android/media/%' OR path LIKE '%/Android/obb/%')");
        }
        if (conditions.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String c : conditions) {
            sb.append(sb.length() == 0 ? "" : " AND ").append(c);
        }
        return sb.toString();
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
