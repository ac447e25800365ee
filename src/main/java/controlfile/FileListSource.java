/*
 * Builds a list of SearchItem entries from one directory listing, all within the constructor, and
 * then serves them by position or by URI. Items can also be deleted through FileOperation. Nothing
 * adds items after construction; the list only shrinks through removeItem or clear. The load loop,
 * getItem, removeItem and findItem lock the list itself. PageHost doubles as the sort comparator
 * for the listing, and a CopyTaskListener, if given, receives deletion progress.
 */
package controlfile;

import android.content.Context;
import android.net.Uri;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.CopyTaskListener;
import com.manager.explorer.pop.utils.ErrorUtils;
import com.manager.explorer.pop.utils.PathType;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileListSource implements ItemList {
    private List<ListItem> items = new LinkedList<>();
    private FileSystem fileSystem;
    private CopyTaskListener callback = null;

    public FileListSource(FileSystem fileSystem, String query, String basePath, FileFilter2 filter, PageHost host, CopyTaskListener listener) {
        this.fileSystem = fileSystem;
        this.callback = listener;
        loadFiles(query, basePath, filter, host);
    }

    /**
     * Both paths are normalized and given a trailing slash, so "/sdcard/Download" becomes
     * "/sdcard/Download/". Listing uses the shared FileSystem instance rather than the field. A
     * filter routes through a FilePath built with the base path. Any exception during listing
     * leaves the list empty.
     */
    private void loadFiles(String filePath, String basePath, FileFilter2 filter, PageHost host) {
        List<FileItem> fileItems = null;
        try {
            String folderPath = PathUtils.normalizePath(filePath);
            if (!folderPath.endsWith("/")) {
                folderPath += "/";
            }
            String base = PathUtils.normalizePath(basePath);
            if (!base.endsWith("/")) {
                base += "/";
            }

            if (filter != null) {
                // The second listing argument is false for root or system paths and true for every
                // other path.
                fileItems = FileSystem.getInstance((Context) null).listFiles(new FilePath(folderPath, base, FileMode.DEFAULT, null), PathUtils.isRootPath(folderPath) || PathUtils.isSystemPath(folderPath) ? false : true,filter);
            } else {
                fileItems = FileSystem.getInstance((Context) null).listFiles(folderPath, PathUtils.isRootPath(folderPath) || PathUtils.isSystemPath(folderPath) ? false : true);
            }
        }catch (Exception e){
        }
        // A failed or empty-result listing returns here, leaving items empty.
        if (null==fileItems)
            return;
        try {
            // If the host comparator throws, the listing keeps whatever order it came back in.
            Collections.sort(fileItems, host);
        }catch (Exception e){

        }

        for (int i = 0; i < fileItems.size(); i++) {
            FileItem fileItem = fileItems.get(i);
            if (fileItem != null) {
                FileMode fileMode = fileItem.getFileType();
                // Only entries whose mode is null or not virtual are considered.
                if ((fileMode == null || !fileMode.isVirtual())) {

                    String filename = fileItem.getPath();
                    // An entry is kept if its MIME type is supported or its path falls under the
                    // raw query path (not the slash-terminated folderPath); its path type is then
                    // set from ErrorUtils.
                    if(MimeUtils.isSupportedType(fileItem)||PathUtils.isSubPath(filename, filePath)){
                        SearchItem item = new SearchItem(this, fileSystem, fileItem);
                        item.setType(ErrorUtils.getPathType(filename));
                        synchronized (items) {
                            items.add(item);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int indexOf(ListItem child) {
        return items.indexOf(child);
    }

    @Override
    public ListItem getItem(int position) {
        synchronized (items) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }
    }

    /**
     * Deletes the single file behind a SearchItem, using its stored FileItem or looking one up by
     * path. The item leaves the list only when the operation's result code, read right after
     * runTask returns, equals 4. Otherwise the list is untouched and false is returned.
     */
    public boolean removeItem(ListItem item) {
        SearchItem searchItem = (SearchItem) item;
        List<FileItem> fileItems = new ArrayList<>(1);
        if (searchItem.getFileItem() == null) {
            FileItem fileItem = fileSystem.getFileItem(item.getPath());
            fileItems.add(fileItem);
        } else {
            fileItems.add(searchItem.getFileItem());
        }

        boolean isConfirm = AppSettings.getInstance().isConfirmDelete();
        String filePath = item.getPath();
        if (isConfirm){
            // Confirmation stays on only when the delete-confirm setting is on and the path is
            // remote; local paths are deleted without confirmation.
            isConfirm = PathType.fromPath(filePath) == PathType.REMOTE;
        }
        FileOperation fileOperation = new FileOperation(fileSystem, fileItems, false, isConfirm);
        if (callback != null) {
            fileOperation.setListener(callback);
        }
        // No dialog is shown; any progress goes only to the listener attached above.
        fileOperation.setShowDialog(false);
        fileOperation.runTask(false);
        if (fileOperation.getResultCode() == 4) {
            synchronized (items) {
                items.remove(item);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean removeItemAt(int position) {
        ListItem item = getItem(position);
        return removeItem(item);
    }

    @Override
    public boolean isLoading() {
        // Always false, since all loading finishes inside the constructor.
        return false;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public ListItem findItem(Uri uri) {
        String path = uri.getPath();
        String scheme = uri.getScheme();
        if ("search".equals(scheme)) {
            path = uri.toString();
        }
        synchronized (items) {
            for (ListItem item : items) {
                String itemPath = item.getPath();
                if ("file".equals(uri.getScheme()) && !itemPath.startsWith("file://")) {
                    path = uri.getPath();
                } else if ("search".equals(uri.getScheme())) {
                    SearchItem searchItem = (SearchItem) item;
                    itemPath = searchItem.getFileItem() == null ? itemPath : searchItem.getFileItem().getPath();
                } else {
                    path = uri.toString();
                }

                if (PathUtils.isSubPath(itemPath, path)) {
                    return item;
                }
            }
        }
        return null;
    }
}
