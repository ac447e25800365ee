package controlfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The open windows of the main screen, in strip order, and which one is current.
 */
public class TabManager {
    private final List<ExplorerTab> tabs = new ArrayList<ExplorerTab>();
    private int currentIndex = -1;

    public int getTabCount() {
        return tabs.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (index >= 0 && index < tabs.size()) {
            currentIndex = index;
        }
    }

    /**
     * Null for an index outside the list.
     */
    public ExplorerTab getTab(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public ExplorerTab getCurrentTab() {
        return getTab(currentIndex);
    }

    /**
     * Appends the window and returns its index.
     */
    public int addTab(ExplorerTab tab) {
        tabs.add(tab);
        return tabs.size() - 1;
    }

    /**
     * Removes the window; the current index stays on the same window, or moves to the one
     * before when the current window goes.
     */
    public ExplorerTab removeTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return null;
        }
        ExplorerTab tab = tabs.remove(index);
        if (index < currentIndex || (index == currentIndex && currentIndex > 0)) {
            currentIndex--;
        }
        if (currentIndex >= tabs.size()) {
            currentIndex = tabs.size() - 1;
        }
        return tab;
    }

    public int indexOf(ExplorerTab tab) {
        return tabs.indexOf(tab);
    }
}
