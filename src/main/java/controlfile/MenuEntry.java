/*
 * Implements the platform MenuItem so these entries can go wherever a MenuItem is expected. Only
 * title, icon, enabled, visible, checkable, checked, intent, item id and the listeners are stored.
 * Shortcuts, action views, action providers and submenus are accepted and dropped, and group id
 * and order are always 0. State lives in fields and is pushed to the view set through setView,
 * where getLabel finds the TextView that shows title, icon and colour. Resource icons and titles
 * can be resolved later and kept through setCachedIcon and setCachedTitle.
 */
package controlfile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * One entry of the app's own menus (bottom bars, popup lists, column menus, the action bar): an
 * icon and a title, each given directly or as a resource, and the listeners a tap or a long
 * press runs. Menus bind it to a view, which then follows its enabled state, icon and text colour.
 */
public class MenuEntry implements MenuItem {

    /**
     * Runs on a long press on the entry's view.
     */
    public interface OnEntryLongClickListener {
        void onEntryLongClick(MenuEntry entry);
    }

    /**
     * icon and title hold what is shown. iconRes and titleRes hold resources, and they stay 0 when
     * a constructor did not set them.
     */
    private Drawable icon;
    private int iconRes;
    private CharSequence title;
    private int titleRes;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean checkable;
    private boolean checked;
    private int itemId;
    private Intent intent;
    /**
     * The bound view stays null until setView is called. While it is null, every setter changes
     * only the fields.
     */
    private View view;
    /**
     * This stays 0 until setTextColor, and the colour is stored even when there is no label to
     * apply it to.
     */
    private int textColor;
    private MenuItem.OnMenuItemClickListener clickListener;
    private OnEntryLongClickListener longClickListener;

    public MenuEntry(Drawable icon, CharSequence title) {
        this.icon = icon;
        this.title = title;
    }

    /**
     * With a resource icon, getIcon returns null until setCachedIcon or setIcon(Drawable) gives it
     * a drawable.
     */
    public MenuEntry(int iconRes, CharSequence title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    /**
     * An entry whose title is a string resource, looked up where the entry is shown.
     */
    public MenuEntry(int iconRes, int titleRes) {
        // getTitle returns null for such an entry until setCachedTitle or setTitle sets the text.
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public MenuEntry setClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public MenuItem.OnMenuItemClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Runs the click listener as a tap on the entry does; a disabled entry does nothing.
     */
    public boolean notifyClick() {
        // Both a disabled entry and one without a listener return false, which tells the caller
        // the click was not handled.
        if (enabled && clickListener != null) {
            return clickListener.onMenuItemClick(this);
        }
        return false;
    }

    public OnEntryLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(OnEntryLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void performLongClick() {
        // Unlike notifyClick, this ignores the enabled state, so a disabled entry still runs its
        // long-press listener.
        if (longClickListener != null) {
            longClickListener.onEntryLongClick(this);
        }
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Keeps an icon loaded from the icon resource, so later binds reuse it.
     */
    public void setCachedIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setCachedTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Replaces the icon and redraws it on the bound label, keeping the label's icon size.
     */
    public void updateIcon(Drawable newIcon) {
        // The field changes even with no bound view or a null icon; only the redraw is skipped
        // then.
        this.icon = newIcon;
        TextView label = getLabel();
        if (label != null && newIcon != null) {
            Drawable[] drawables = label.getCompoundDrawables();
            // Only the first non-null compound drawable is replaced, and the new icon takes its
            // bounds. For example, a label with only a top drawable at 0,0,48,48 gets newIcon at
            // those bounds in slot 1.
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    newIcon.setBounds(drawables[i].getBounds());
                    drawables[i] = newIcon;
                    // setCompoundDrawables uses the drawables' own bounds, so the bounds copied
                    // above are kept.
                    label.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                    break;
                }
            }
        }
    }

    /**
     * Sets the enabled state and shows it on the bound view: a disabled entry is dimmed.
     */
    public void updateEnabled(boolean enabled) {
        this.enabled = enabled;
        if (view != null) {
            view.setEnabled(enabled);
            // The 0.4 alpha dims the whole view. The label is disabled separately because
            // setEnabled on a parent view does not reach its children.
            view.setAlpha(enabled ? 1f : 0.4f);
            TextView label = getLabel();
            if (label != null) {
                label.setEnabled(enabled);
            }
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        TextView label = getLabel();
        if (label != null) {
            label.setTextColor(color);
        }
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The lookup order is the view itself if it is a TextView, then the child button_menu_bottom,
     * then item_text. Anything that is not a TextView counts as no label, and the search runs
     * again on every call.
     */
    private TextView getLabel() {
        if (view == null) {
            return null;
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        View label = view.findViewById(R.id.button_menu_bottom);
        if (label == null) {
            label = view.findViewById(R.id.item_text);
        }
        return label instanceof TextView ? (TextView) label : null;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    public MenuEntry setItemId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        TextView label = getLabel();
        if (label != null) {
            label.setText(title);
        }
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Stores the resource and clears the text. With a bound view, the text is resolved through
        // the view's context and shown; without one, getTitle returns null until a CharSequence
        // title is set.
        this.titleRes = title;
        this.title = null;
        if (view != null) {
            setTitle(view.getContext().getText(title));
        }
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        // The condensed title is the same field, so setting it replaces the full title too.
        return setTitle(title);
    }

    @Override
    public CharSequence getTitleCondensed() {
        return title;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // This goes through updateIcon, so a bound label is redrawn. setIcon(int) only records the
        // resource and clears the drawable, without touching the view.
        updateIcon(icon);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        this.icon = null;
        return this;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden entry gives up its space in the layout.
        this.visible = visible;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        updateEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * There are no submenus: hasSubMenu is false and getSubMenu is null.
     */
    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuEntry setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        return setClickListener(listener);
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    /**
     * Action views and providers are not kept: their setters return this, the getters return null,
     * and expand and collapse report false.
     */
    @Override
    public MenuItem setActionView(View view) {
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return this;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        return this;
    }
}
