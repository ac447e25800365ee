package controlfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of the cleaner's tree: a category (type 0), a group of files with one name (type 3), a
 * file or empty folder (type 4) or a running app (type 5). A node made with a parent joins the
 * parent's children. A leaf is checked or not; a node with children is as checked as they are.
 */
public class CleanItem {
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_FILE = 4;
    public static final int TYPE_PROCESS = 5;

    /** Check states of a node: none, all, or some of its files checked. */
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_PARTIAL = 2;

    private final int id;
    private final int depth;
    private final CleanItem parent;
    private final List<CleanItem> children = new CopyOnWriteArrayList<CleanItem>();
    private int type;
    private int level;
    private String name;
    private String title;
    private String path;
    private long size;
    private long lastModified;
    private long rootSize;
    private boolean modified;
    private int suggestion;
    private boolean checked = true;
    private String policy;
    private boolean expanded;

    public CleanItem(int id) {
        this(id, 0, null);
    }

    public CleanItem(int id, int depth, CleanItem parent) {
        this.id = id;
        this.depth = depth;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public int getId() {
        return id;
    }

    public int getDepth() {
        return depth;
    }

    public CleanItem getParent() {
        return parent;
    }

    public List<CleanItem> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty() && type != TYPE_CATEGORY && type != TYPE_GROUP;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The shown name: the title when there is one, else the name.
     */
    public String getTitle() {
        return title != null ? title : name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A leaf's own size; a node's is the sum of its children.
     */
    public long getSize() {
        if (isLeaf()) {
            return size;
        }
        long total = 0;
        for (CleanItem child : children) {
            total += child.getSize();
        }
        return total;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Bytes of the checked leaves at and below this node.
     */
    public long getSelectedSize() {
        if (isLeaf()) {
            return checked ? size : 0;
        }
        long total = 0;
        for (CleanItem child : children) {
            total += child.getSelectedSize();
        }
        return total;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getRootSize() {
        return rootSize;
    }

    public void setRootSize(long rootSize) {
        this.rootSize = rootSize;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * 0 for junk that is safe to remove, 1 for files only suggested, which start unchecked.
     */
    public int getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(int suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Checks or unchecks this leaf, or every leaf below this node.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        for (CleanItem child : children) {
            child.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return getCheckState() == STATE_CHECKED;
    }

    public int getCheckState() {
        if (isLeaf()) {
            return checked ? STATE_CHECKED : STATE_UNCHECKED;
        }
        boolean any = false;
        boolean all = !children.isEmpty();
        for (CleanItem child : children) {
            int state = child.getCheckState();
            if (state != STATE_UNCHECKED) {
                any = true;
            }
            if (state != STATE_CHECKED) {
                all = false;
            }
        }
        return all ? STATE_CHECKED : any ? STATE_PARTIAL : STATE_UNCHECKED;
    }

    /**
     * The leaves at and below this node.
     */
    public void collectLeaves(List<CleanItem> out) {
        if (isLeaf()) {
            out.add(this);
            return;
        }
        for (CleanItem child : children) {
            child.collectLeaves(out);
        }
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
