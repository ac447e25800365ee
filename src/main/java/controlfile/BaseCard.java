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
     * The title the list shows; subclasses take it from their resources.
     */
    public String getDisplayTitle() {
        return getTitle();
    }
}
