/*
 * Builds a horizontal strip of equally wide buttons inside the container inherited from
 * BottomMenu, one button per MenuEntry, with icons tinted from the theme. bindButton binds each
 * added entry and reads the show-name setting to choose between an icon-above-label layout and an
 * icon-only layout. The constructor registers a preference listener so that changing that setting
 * rebinds every button through refreshLabels; update removes the listener again. Taps reach the
 * entry's click listener only while the button label is enabled, and long presses go to the entry,
 * which gets a title toast by default.
 */
package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.preference.PreferenceChangeListener;
import com.manager.explorer.ui.view.ToastHelper;

/**
 * bottom tool bar
 */
public class BottomToolbar extends BottomMenu {

    /**
     * Rebinds all buttons when the show-name preference changes and ignores every other key.
     */
    private PreferenceChangeListener settingsListener = new PreferenceChangeListener() {
        @Override
        public void onPreferenceChanged(String key, Object value) {
            if("toolbar_setting_show_name".equals(key)) {
                refreshLabels();
            }
        }
    };

    private int pendingIndex = -1;
    private int textColor = 0;

    public BottomToolbar(Context context, boolean inBottombar) {
        super(context, inBottombar);
        // Registered here; update is the only place in this class that removes it.
        FileExplorerApplication.getInstance().addPreferenceListener(settingsListener);
        setIconTint(themeManager.getColor2(R.color.tint_toolbar_bottom_icon));
        textColor = themeManager.getColor2(R.color.toolbar_text);
    }

    public MenuEntry addItem(String text, int icon, MenuItem.OnMenuItemClickListener menuItemClickListener) {
        // An icon of -1 means no drawable is passed, so bindButton falls back to the entry's icon
        // resource and caches the loaded drawable.
        Drawable drawable = icon != -1 ? themeManager.getDrawable2(icon) : null;
        MenuEntry menuItem = new MenuEntry(drawable, text);
        menuItem.setClickListener(menuItemClickListener);
        addMenuItem(menuItem);
        return menuItem;
    }

    public MenuEntry addItem(int text_res, int icon, MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return addItem(context.getResources().getString(text_res), icon, menuItemClickListener);
    }

    public void addMenuItem(final MenuEntry entry) {

        // inflate item view and config layout
        final View item = ThemedLayoutInflater.wrap(context).inflate(R.layout.menu_item_bottom,null);
        final TextView label = item.findViewById(R.id.button_menu_bottom);

        // The index passed is the position the entry is about to take, because the entry is added
        // to items only afterwards.
        bindButton(label, entry, items.size());
        items.add(entry);

        // Zero width with weight 1 splits the bar width equally among the buttons, e.g. four
        // buttons on a 1080 px bar get 270 px each.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,-1);
        label.setSingleLine();
        itemParams.weight = 1;
        itemParams.gravity = Gravity.CENTER;
        ((LinearLayout)container).addView(item,itemParams);

        // click listener
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's enabled state gates the entry, so disabling the TextView disables
                // the whole button.
                if (label.isEnabled() && entry.getClickListener() != null) {
                    entry.getClickListener().onMenuItemClick(entry);
                }
            }
        });

        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consumes the long press and hands it to the entry; bindButton installs a title
                // toast as the long-click listener when none was set.
                entry.performLongClick();
                return true;
            }
        });

        item.setFocusable(true);
    }

    /**
     * Finds each label again through the entry's view, which bindButton set to the label's parent.
     */
    public void refreshLabels() {
        int size = items.size();
        for(int i = 0; i < size; i++) {
            MenuEntry entry = items.get(i);
            View view = entry.getView();
            TextView textView = view.findViewById(R.id.button_menu_bottom);
            bindButton(textView,entry,i);
        }
    }

    protected void bindButton(TextView view, MenuEntry entry, int index) {
        try {
            // Stores the label's parent as the entry's view so that refreshLabels can find the
            // label later.
            entry.setView((View) view.getParent());

            // bind the icon
            Drawable icon = entry.getIcon();
            // The drawable loaded from the icon resource is cached on the entry, so later rebinds
            // reuse it.
            if (icon == null) {
                icon = themeManager.getDrawable2(entry.getIconRes());
                entry.setCachedIcon(icon);
            }

            // A tint of 0 means the icon is left untinted.
            if (iconTint != 0) {
                icon = DensityUtil.tint(icon, iconTint);
            }

            if (icon != null) {
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
                icon.setBounds(0, 0, iconSize, iconSize);
            }

            // show the label only when the setting asks for it
            if(AppSettings.getInstance().isShowToolbarName()) {
                CharSequence text = entry.getTitle();
                // A missing title is resolved from the title resource and cached on the entry.
                if (text == null) {
                    text = context.getString(entry.getTitleRes());
                    entry.setCachedTitle(text);
                }
                view.setCompoundDrawables(null, icon, null, null);
                view.setText(text);
            } else {
                view.setCompoundDrawables(icon,null,null,null);
                view.setText("");
                view.setPadding(0,0,0,0);
            }
            // The label is made non-clickable so that taps reach the item view's listener.
            view.setClickable(false);
            entry.setTextColor(textColor);
            view.setTextColor(textColor);
            // The default long-click toast is installed only when the entry has no listener; an
            // existing listener is kept.
            if (entry.getLongClickListener() == null) {
                entry.setLongClickListener(new MenuEntry.OnEntryLongClickListener() {
                    @Override
                    public void onEntryLongClick(MenuEntry entry) {
                        ToastHelper.show(context, entry.getTitle(), Toast.LENGTH_SHORT);
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding is printed, which leaves this button partly bound instead of
            // aborting addMenuItem.
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
        // Besides the inherited update, detaches the preference listener registered in the
        // constructor.
        super.update();
        FileExplorerApplication.getInstance().removePreferenceListener(settingsListener);
    }

    /**
     * Clears both the entries and the button views so they stay in step; items added afterwards
     * are indexed from zero again.
     */
    public void clearItems() {
        items.clear();
        ((LinearLayout)container).removeAllViews();
    }
}
