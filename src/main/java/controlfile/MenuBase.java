package controlfile;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A fixed set of menu entries kept by name; keys gives the order in which they are shown.
 */
public abstract class MenuBase {
    protected String[] keys;
    protected Hashtable<String, MenuEntry> items = new Hashtable<String, MenuEntry>();

    public MenuEntry getItem(String key) {
        return items.get(key);
    }

    /**
     * The entries in key order; keys without an entry are skipped.
     */
    public List<MenuEntry> getMenuItems() {
        List<MenuEntry> list = new ArrayList<MenuEntry>();
        if (keys != null) {
            for (String key : keys) {
                MenuEntry entry = items.get(key);
                if (entry != null) {
                    list.add(entry);
                }
            }
        }
        return list;
    }
}
