/*
 * Groups disk scan results into named group items and adds one child item per scan entry,
 * announcing each item to the listeners. handleFile resolves the result's path and takes its last
 * segment as the group key. Subclasses can claim the result through matchesGroup; otherwise the
 * group is reused or created through createGroupItem before the entries are added.
 */
package controlfile;

import com.manager.explorer.cleaner.scandisk.ScanDisk;
import com.manager.explorer.cleaner.scandisk.ScanResult;
import com.manager.explorer.util.PathUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ScanCategory extends CleanCategory {
    /**
     * Keyed by file name alone, so results whose resolved paths end in the same name share one
     * group.
     */
    protected Map<String, CleanItem> itemsByName = new ConcurrentHashMap<String, CleanItem>();
    private final ScanDisk pathResolver;

    public ScanCategory(CleanContext ctx, List<String> directories, int categoryNameId) {
        super(ctx, directories, categoryNameId);
        pathResolver = ScanDisk.getInstance();
    }

    /**
     * 创建分类子项.
     */
    protected void addItem(ScanResult.ScanEntry node, CleanItem parent, long rootSize,
                                  boolean getModified) {
        idCounter.incrementAndGet();
        CleanItem item = new CleanItem(idCounter.get(), parent.getDepth() + 1, parent);
        item.setLevel(getLevel());
        item.setPath(node.path);
        item.setName(node.name);
        item.setType(4);
        item.setSize(node.size);
        item.setLastModified(node.lastModified);
        item.setRootSize(rootSize);
        item.setModified(getModified);
        // fillItem runs before the listeners are told, so they see the title and flags that the
        // subclass sets.
        fillItem(item, node);
        for (ScanListener listener : listeners) {
            listener.onItemFound(item);
        }
        node.handled = true;
    }

    /**
     * 获取文件名.
     */
    protected String getFileName(String path) {
        // For example, /sdcard/Download/a.log gives a.log, and a path with no slash gives the
        // whole string because lastIndexOf returns -1.
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }

    @Override
    public void handleFile(ScanResult result) {
        final String resolvedPath = resolvePath(result.path);
        if (resolvedPath == null) {
            return;
        }
        final String fileName = getFileName(resolvedPath);
        // A true result leaves the result unhandled and adds no items.
        if (matchesGroup(fileName, result)) {
            return;
        }
        result.handled = true;
        CleanItem group = itemsByName.get(fileName);
        if (group == null) {
            group = createGroupItem(fileName, resolvedPath);
            itemsByName.put(fileName, group);
        }
        // Only the first entryCount entries are read, and each child also receives the result's
        // total size as its root size.
        for (int i = 0; i < result.entryCount; ++i) {
            addItem(result.entries[i], group, result.size, result.modified);
        }
    }

    @Override
    protected boolean isCleanable(ScanResult result) {
        return result.type != 2;
    }

    protected String resolvePath(String path) {
        String fileExt = PathUtils.getExtension(path);
        if (pathResolver.isSupported(fileExt)) {
            return path;
        }
        // An unsupported extension hands the path to the resolver, and a null answer from it makes
        // handleFile skip the file.
        fileExt = pathResolver.resolve(path);
        return fileExt;
    }

    protected abstract CleanItem createGroupItem(String fileName, String resolvedPath);

    @Override
    protected boolean isIncluded(ScanResult.ScanEntry node) {
        return true;
    }

    protected abstract boolean matchesGroup(String fileName, ScanResult result);
}
