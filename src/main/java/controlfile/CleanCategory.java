package controlfile;

import com.manager.explorer.cleaner.scandisk.ScanResult;
import com.manager.explorer.pop.FileExplorerApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A kind of junk the cleaner looks for (temporary files, logs, empty folders, downloads...). It
 * takes the walk's results it recognises in the folders it covers and puts each of their entries
 * under its category node, telling its listeners of every item.
 */
public abstract class CleanCategory implements CleanFilter {
    protected final CleanContext cleanContext;
    /** The id source shared by every item of one scan. */
    protected final AtomicInteger idCounter;
    protected final CleanContext.SelectionTracker selectionTracker;
    protected final List<ScanListener> listeners = new CopyOnWriteArrayList<ScanListener>();
    protected final CleanItem rootItem;
    private final List<String> paths;

    public CleanCategory(CleanContext cleanContext, List<String> paths, int categoryNameId) {
        this.cleanContext = cleanContext;
        this.idCounter = cleanContext.idCounter;
        this.selectionTracker = cleanContext.selectionTracker;
        this.paths = paths;
        rootItem = new CleanItem(idCounter.incrementAndGet());
        rootItem.setType(CleanItem.TYPE_CATEGORY);
        rootItem.setTitle(FileExplorerApplication.getContext().getString(categoryNameId));
    }

    public abstract String getCategoryName();

    /**
     * False for results that cannot be removed; those are not listed.
     */
    protected abstract boolean isCleanable(ScanResult result);

    /**
     * Sets what the category knows about an item it made for an entry.
     */
    protected abstract void fillItem(CleanItem item, ScanResult.ScanEntry node);

    protected abstract boolean isIncluded(ScanResult.ScanEntry node);

    @Override
    public void dispatchScanned(ScanResult node) {
        if (node.handled || !covers(node.path) || !isCleanable(node)) {
            return;
        }
        handleFile(node);
    }

    /**
     * Takes a result: every included entry becomes an item under the category node.
     */
    public void handleFile(ScanResult result) {
        boolean allHandled = true;
        for (int i = 0; i < result.entryCount; ++i) {
            ScanResult.ScanEntry node = result.entries[i];
            if (node.handled || !isIncluded(node)) {
                allHandled &= node.handled;
                continue;
            }
            CleanItem item = new CleanItem(idCounter.incrementAndGet(), rootItem.getDepth() + 1, rootItem);
            item.setLevel(getLevel());
            item.setPath(node.path);
            item.setName(node.name);
            item.setType(CleanItem.TYPE_FILE);
            item.setSize(node.size);
            item.setLastModified(node.lastModified);
            item.setRootSize(result.size);
            item.setModified(result.modified);
            fillItem(item, node);
            node.handled = true;
            for (ScanListener listener : listeners) {
                listener.onItemFound(item);
            }
        }
        if (allHandled) {
            result.handled = true;
        }
    }

    /**
     * A group node under the category for the files of one name.
     */
    protected CleanItem newGroupItem(String name, String path) {
        CleanItem group = new CleanItem(idCounter.incrementAndGet(), rootItem.getDepth() + 1, rootItem);
        group.setType(CleanItem.TYPE_GROUP);
        group.setLevel(getLevel());
        group.setName(name);
        group.setPath(path);
        return group;
    }

    private boolean covers(String path) {
        if (paths == null || paths.isEmpty()) {
            return true;
        }
        for (String dir : paths) {
            if (dir != null && (path.equals(dir) || path.startsWith(dir + "/"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addCallback(ScanListener callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    @Override
    public void removeCallback(ScanListener callback) {
        listeners.remove(callback);
    }

    @Override
    public CleanItem getRootItem() {
        rootItem.setLevel(getLevel());
        rootItem.setName(getCategoryName());
        return rootItem;
    }

    @Override
    public void onAttached(ScanListener scanCallback) {
        addCallback(scanCallback);
    }

    @Override
    public void reset() {
        rootItem.getChildren().clear();
        listeners.clear();
    }

    @Override
    public List<String> getPaths() {
        return paths;
    }

    /**
     * The biggest items come first once the walk is done.
     */
    @Override
    public void onFinished() {
        List<CleanItem> sorted = new ArrayList<CleanItem>(rootItem.getChildren());
        Collections.sort(sorted, new Comparator<CleanItem>() {
            @Override
            public int compare(CleanItem a, CleanItem b) {
                return Long.compare(b.getSize(), a.getSize());
            }
        });
        rootItem.getChildren().clear();
        rootItem.getChildren().addAll(sorted);
    }
}
