package controlfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of the audio player: its name, an optional title shown instead of the name, and the
 * paths of its tracks in play order.
 */
public class PlaylistItem {
    private final String name;
    private String title;
    private final List<String> paths = new ArrayList<String>();

    public PlaylistItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The title to show, or null to show the name.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public synchronized List<String> getPaths() {
        return new ArrayList<String>(paths);
    }

    /**
     * Adds the track at the end unless it is already in the list; true when added.
     */
    public synchronized boolean add(String path) {
        if (path == null || paths.contains(path)) {
            return false;
        }
        return paths.add(path);
    }

    public synchronized void setPaths(List<String> list) {
        paths.clear();
        paths.addAll(list);
    }

    public synchronized int size() {
        return paths.size();
    }
}
