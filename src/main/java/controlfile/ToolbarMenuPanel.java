/*
 * Renders a vertical list of MenuEntry rows for the top-right popup and reuses the row views
 * across openings. setItems adjusts how many rows are visible and binds each entry into the row at
 * its position. Unlike SingleColumnMenu, it has no scroll view or indicators, appends new rows at
 * the end so the panel order matches the list order, and does not reset the panel after binding.
 * Clicks and long clicks find the entry by the row's position tag, and clicks reach the abstract
 * onItemClick with indexOffset added.
 */
package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * tool bar menu
 */
public abstract class ToolbarMenuPanel implements BasePopupWindow.PopupContent {

    private LinearLayout panel;
    private View rootView;
    private Context context;
    /**
     * Rows meant to be visible; holders at this position or beyond exist only as hidden rows.
     */
    private int itemCount;
    private ThemeManager theme;
    private int indexOffset;

    /**
     * Points at the last list given to setItems.
     */
    protected List<MenuEntry> items = new LinkedList<>();
    /**
     * One holder per position, created on first need and kept afterwards.
     */
    private SparseArray<ItemHolder> holders = new SparseArray<>();

    public ToolbarMenuPanel(Context context, int offset) {
        this.context = context;
        this.indexOffset = offset;
        theme = ThemeManager.getInstance();
        initView();
    }

    private void initView() {
        // inflate root view layout
        rootView = ThemedLayoutInflater.wrap(context).inflate(R.layout.single_column_menu_toolbar,null);
        // the panel layout
        panel = rootView.findViewById(R.id.extra_edit_panel);
    }

    /**
     * set the content panel
     *
     * @param items list of MenuEntry
     */
    @Override
    public void setItems(List<MenuEntry> items) {
        // set menu items
        this.items = items;
        int length = items.size();
        // check diff
        if(length != itemCount) {
            // Rows are added or hidden only when the entry count changes.
            adjustItemCount(length);
        }
        // fill data
        for(int i = 0; i < length; ++i) {
            // Non-null for every index below length once adjustItemCount has run.
            ItemHolder holder = holders.get(i);
            bindItem(this.items.get(i),holder,i == 0);
        }
    }

    // adjust the panel's item count
    private void adjustItemCount(int newItemCount) {
        // Going from 4 entries to 2 hides rows 2 and 3; going back to 4 shows the same holders
        // again without inflating new ones.
        if(itemCount > newItemCount) {
            // hide surplus items
            for(int i = newItemCount; i < itemCount; ++i) {
                holders.get(i).hide();
            }
        } else {
            // show or create missing items
            for(int i = itemCount; i < newItemCount; ++i) {
                ItemHolder holder = holders.get(i);
                if(holder == null) {
                    // add new item
                    holder = createItemHolder(i);
                    holders.put(i,holder);
                    // Appended without an index, so row i sits at position i of the panel and the
                    // entries appear from top to bottom in list order.
                    panel.addView(holder.itemView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,context.getResources().getDimensionPixelSize(R.dimen.popmenu_item_height)));
                } else {
                    holder.show();
                }
            }
        }
        // Set last so the loops above use the old count as their bound.
        itemCount = newItemCount;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row position from the tag doubles as the index into items.
            int index = (int)view.getTag();
            MenuEntry item = getItem(index);
            if(item != null) {
                item.notifyClick();
                // Reports indexOffset plus the position, e.g. 5 + 0 = 5 for the top row with the
                // default offset.
                onItemClick(indexOffset + index,item);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int index = (int)view.getTag();
            MenuEntry item = getItem(index);
            if(item != null) {
                // With no long-click listener, a short toast shows the title or its resource
                // string; otherwise the entry handles the long press.
                if(item.getLongClickListener() == null) {
                    CharSequence text = item.getTitle();
                    if (text == null) {
                        text = context.getString(item.getTitleRes());
                    }
                    ToastHelper.show(context, text, Toast.LENGTH_SHORT);
                } else {
                    item.performLongClick();
                }
            }
            // Returns true for every long press, including presses on rows whose entry is gone.
            return true;
        }
    };

    protected ItemHolder createItemHolder(int index) {
        // create new item view & holder
        LinearLayout itemView = (LinearLayout) ThemedLayoutInflater.wrap(context).inflate(R.layout.item_single_column_menu,null);
        Button button = itemView.findViewById(R.id.button);

        ItemHolder itemHolder = new ItemHolder();
        itemHolder.itemView = itemView;
        itemHolder.button = button;

        // The position tag never changes, which holds because each holder is reused only at its
        // own position.
        itemHolder.itemView.setTag(index);
        itemHolder.itemView.setOnClickListener(clickListener);
        itemHolder.itemView.setOnLongClickListener(longClickListener);
        return itemHolder;
    }

    public class ItemHolder {
        private View itemView;
        private Button button;

        public void show() {
            itemView.setVisibility(View.VISIBLE);
        }

        public void hide() {
            itemView.setVisibility(View.GONE);
        }
    }

    private void bindItem(MenuEntry menuItem, ItemHolder holder, boolean isFirstItem) {
        Button button = holder.button;
        Drawable icon = menuItem.getIcon();
        // A missing icon is loaded, tinted and cached on the entry; an existing icon is retinted
        // in place.
        if(icon == null) {
            icon = theme.getDrawable2(menuItem.getIconRes());
            icon = DensityUtil.tint(icon,theme.getColor2(R.color.tint_popmenu_item_icon));
            menuItem.setCachedIcon(icon);
        } else if(icon instanceof DrawableWrapper) {
            DrawableTint.setTint(icon, theme.getColor2(R.color.tint_popmenu_item_icon));
        } else {
            DensityUtil.tint(icon,theme.getColor2(R.color.tint_popmenu_item_icon));
        }
        // set the icon bounds
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // Required because setCompoundDrawables draws with the bounds already set on the drawable.
        icon.setBounds(0,0,iconSize,iconSize);
        // set the icon
        button.setCompoundDrawables(icon,null,null,null);
        // set the text
        CharSequence text = menuItem.getTitle();
        // Falls back to the title resource when no title text is set.
        if(text == null) {
            button.setText(menuItem.getTitleRes());
        } else {
            button.setText(text);
        }

        // Also shows rows again when the count did not change.
        holder.show();
    }


    @Override
    public View getView() {
        return rootView;
    }

    public MenuEntry getItem(int index) {
        try {
            // An index past the end of items gives null instead of an exception.
            return items.get(index);
        } catch (Exception e) {}
        return null;
    }

    /**
     * Called with the shifted index; the popup's anonymous subclass uses it to dismiss.
     */
    public abstract void onItemClick(int index, MenuEntry item);

}
