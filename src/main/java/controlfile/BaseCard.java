package controlfile;

/**
 * A card of a result list, such as a group of files or of apps found by the storage analysis.
 * kind names what it holds ("file", "app"), id tells cards of one kind apart.
 */
public class BaseCard {
    protected final String kind;
    protected final String id;
    protected String title;
    protected String subtitle;
    protected String link;
    protected int primaryIconRes;
    protected int secondaryIconRes;
    protected boolean shownByDefault;
    protected boolean removable;
    private String path;
    private int type;
    private final java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();
    private boolean started;
    private boolean finished;

    public BaseCard(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * A figure the card carries by name, such as the bytes of a category ("img", "doc"...); null
     * when it has none.
     */
    public Object getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    /** The work the card reports on has begun. */
    public boolean isStarted() {
        return started;
    }

    /** The work the card reports on is done. */
    public boolean isFinished() {
        return finished;
    }

    public void setProgress(boolean started, boolean finished) {
        this.started = started;
        this.finished = finished;
    }

    /**
     * The title the list shows; subclasses take it from their resources.
     */
    public String getDisplayTitle() {
        return getTitle();
    }
}
