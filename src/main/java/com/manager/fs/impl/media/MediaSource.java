package com.manager.fs.impl.media;

import android.database.Cursor;
import android.net.Uri;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AudioMediaSource;
import controlfile.ImageMediaSource;
import controlfile.VideoMediaFileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A library category read from the device's media store: the rows of contentUri that the
 * selection keeps, each naming its file in dataColumn. Files the store still lists but that are
 * gone from the storage are left out.
 */
public abstract class MediaSource {
    protected Uri contentUri;
    protected String dataColumn;
    protected String bucketNameColumn;

    /**
     * The rows to keep, with "?" for each of getSelectionArgs; null keeps every row.
     */
    protected abstract String getSelection();

    protected String[] getSelectionArgs() {
        return null;
    }

    protected abstract FileItem createFile(File file);

    /**
     * The category's files, only those right inside folder when folder is not null, newest
     * first as the store gives them.
     */
    public List<FileItem> listFiles(String folder) {
        List<FileItem> result = new ArrayList<FileItem>();
        Cursor cursor = FileExplorerApplication.getInstance().getContentResolver().query(contentUri,
                new String[]{dataColumn}, getSelection(), getSelectionArgs(), null);
        if (cursor == null) {
            return result;
        }
        try {
            int column = cursor.getColumnIndex(dataColumn);
            if (column < 0 || !cursor.moveToFirst()) {
                return result;
            }
            do {
                String data = cursor.getString(column);
                if (data == null) {
                    continue;
                }
                File file = new File(data);
                if (file.isFile() && (folder == null || isInFolder(file, folder))) {
                    result.add(createFile(file));
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The library views a header tile opens: "book://recent_open" and so on. */
    public static final String RECENT_OPEN = "recent_open";
    public static final String RECENT_CREATE = "recent_create";
    public static final String OFFICE = "office";
    /** How far back the recent views look. */
    private static final long RECENT_TIME = 7L * 24 * 60 * 60 * 1000;
    private static final List<String> OFFICE_EXTENSIONS = Arrays.asList("doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "pdf", "odt", "ods", "odp", "rtf", "csv");

    /**
     * True for the library categories listed here: pictures, music, videos, documents and the
     * archives ("archive://" itself; an archive's own path goes on after the scheme).
     */
    public static boolean isLibraryPath(String path) {
        return PathUtils.isImagePath(path) || PathUtils.isMusicPath(path) || PathUtils.isVideoPath(path)
                || PathUtils.isDocumentPath(path) || "archive://".equals(path);
    }

    /**
     * The folder entry of a library path, named for the user: the category, a view of it, or
     * the folder it shows.
     */
    public static FileItem getLibraryItem(String path) {
        String scheme = PathUtils.getScheme(path);
        String rest = path.substring(scheme.length() + 3);
        FilePath item = new FilePath(path);
        item.setFileMode(FileMode.DIRECTORY);
        int title;
        if (RECENT_OPEN.equals(rest)) {
            title = R.string.classify_recently_open;
        } else if (RECENT_CREATE.equals(rest)) {
            title = R.string.classify_recently_create;
        } else if (OFFICE.equals(rest)) {
            title = R.string.classify_work;
        } else if (rest.length() > 0) {
            item.setName(new File(rest).getName());
            return item;
        } else if (PathUtils.isImagePath(path)) {
            title = R.string.home_category_pictures;
        } else if (PathUtils.isMusicPath(path)) {
            title = R.string.home_category_music;
        } else if (PathUtils.isVideoPath(path)) {
            title = R.string.home_category_videos;
        } else if (PathUtils.isDocumentPath(path)) {
            title = R.string.home_category_documents;
        } else {
            title = R.string.home_category_archives;
        }
        item.setName(FileExplorerApplication.getInstance().getString(title));
        return item;
    }

    /**
     * The files of a library path: "pic://", "music://" and "video://" from the media store,
     * "book://" the documents and "archive://" the archives on the storage volumes. A folder after
     * the scheme keeps the files right inside it; recent_open keeps those opened, recent_create
     * those made in the last 7 days, office the office documents.
     */
    public static List<FileItem> listLibrary(String path) throws FileSystemException {
        String scheme = PathUtils.getScheme(path);
        String rest = path.substring(scheme.length() + 3);
        String folder = rest.startsWith("/") ? rest : null;
        List<FileItem> all;
        if (PathUtils.isImagePath(path)) {
            all = ImageMediaSource.getInstance().listFiles(folder);
        } else if (PathUtils.isMusicPath(path)) {
            all = AudioMediaSource.getInstance().listFiles(folder);
        } else if (PathUtils.isVideoPath(path)) {
            all = VideoMediaFileSystem.getInstance().listFiles(folder);
        } else {
            all = new ArrayList<FileItem>();
            List<String> roots = folder != null ? Arrays.asList(folder) : PathUtils.getStorageRoots();
            String where = "category=" + (PathUtils.isDocumentPath(path) ? "document" : "archive")
                    + (folder != null ? "" : "&&recursion=true");
            for (String root : roots) {
                all.addAll(FileSystem.getInstance().search(root, where));
            }
        }
        if (folder != null || rest.length() == 0) {
            return all;
        }
        List<FileItem> result = new ArrayList<FileItem>();
        long since = System.currentTimeMillis() - RECENT_TIME;
        for (FileItem item : all) {
            if (RECENT_CREATE.equals(rest) ? item.getLastModified() >= since
                    : RECENT_OPEN.equals(rest) ? getLastAccessed(item) >= since
                    : isOffice(item.getName())) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean isOffice(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 && OFFICE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /**
     * When the file was last read, as the storage keeps it; 0 when unknown.
     */
    private static long getLastAccessed(FileItem item) {
        try {
            return Files.readAttributes(new File(item.getPath()).toPath(), BasicFileAttributes.class)
                    .lastAccessTime().toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    private static boolean isInFolder(File file, String folder) {
        String parent = file.getParent();
        String dir = folder.length() > 1 && folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
        return parent != null && parent.equals(dir);
    }
}
