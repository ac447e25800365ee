package controlfile;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.manager.explorer.ui.theme.ThemeManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A bar of named menu entries. Subclasses supply the entries by name; the bar shows the names it
 * is given, disabled, and enables the ones named afterwards.
 */
public abstract class BasePopupView {
    protected Context context;
    protected boolean useLightTextColor;
    protected BottomToolbar toolbar;
    private int itemTextColor;

    public BasePopupView(Activity activity, boolean needResize) {
        this(activity, needResize, false);
    }

    /**
     * initComponents runs before the bar is built, so subclasses have their presenter in place
     * when their constructor goes on to fill the bar.
     */
    public BasePopupView(Activity activity, boolean needResize, boolean changeMenuItemColor) {
        this.context = activity;
        this.useLightTextColor = changeMenuItemColor;
        initComponents();
        toolbar = new BottomToolbar(activity, needResize);
    }

    protected abstract void initComponents();

    protected abstract Map<String, MenuEntry> getItemMap();

    public void setItemTextColor(int colorRes) {
        itemTextColor = ThemeManager.getInstance().getColor2(colorRes);
        for (int i = 0; toolbar.getItem(i) != null; i++) {
            toolbar.getItem(i).setTextColor(itemTextColor);
        }
    }

    /**
     * Shows the entries with these names, in this order, all disabled; names without an entry
     * are skipped.
     */
    public void setMenuItems(String[] names) {
        toolbar.clearItems();
        Map<String, MenuEntry> map = getItemMap();
        for (String name : names) {
            MenuEntry entry = map.get(name);
            if (entry != null) {
                toolbar.addMenuItem(entry);
                if (itemTextColor != 0) {
                    entry.setTextColor(itemTextColor);
                }
                entry.updateEnabled(false);
            }
        }
    }

    /**
     * Enables the shown entries with these names.
     */
    public void setEnabledItems(String[] names) {
        if (names == null) {
            return;
        }
        List<String> enabled = Arrays.asList(names);
        Map<String, MenuEntry> map = getItemMap();
        for (Map.Entry<String, MenuEntry> e : map.entrySet()) {
            if (enabled.contains(e.getKey())) {
                e.getValue().updateEnabled(true);
            }
        }
    }

    public View getView() {
        return toolbar.getView();
    }
}
