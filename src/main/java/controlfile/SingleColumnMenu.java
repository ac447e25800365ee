/*
 * Renders a vertical, scrollable list of MenuEntry rows for the bottom-aligned popup and reuses
 * the row views across openings. setItems grows or shrinks the visible row count through
 * adjustItemCount, binds each entry into its row, and then resets the panel with showPanel. Rows
 * are created on first need, kept in a SparseArray by position, hidden rather than removed when
 * not needed, and inserted at the top of the panel, so the first entry ends up at the bottom.
 * Clicks and long clicks look up the entry by the row's position tag; clicks are reported to the
 * abstract onItemClick with indexOffset added.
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
import com.manager.explorer.pop.esclasses.ESScrollView;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * item menu
 */
public abstract class SingleColumnMenu implements BasePopupWindow.PopupContent {

    private ESScrollView scrollView;
    private View topPoint;
    private View bottomPoint;
    /**
     * Cleared by showPanel; nothing in this class sets it.
     */
    boolean panelDirty = false;
    /**
     * Replaced by the caller's list in setItems, so that list is the one getItem reads.
     */
    protected List<MenuEntry> items = new LinkedList<>();

    private LinearLayout panel;
    private View rootView;
    private Context context;
    /**
     * Number of rows meant to be visible; holders at or beyond this position may exist but are
     * hidden.
     */
    private int itemCount;
    private ThemeManager theme;
    private int indexOffset;
    /**
     * Row holders keyed by position; the entry at position i always uses the holder created for i.
     */
    private SparseArray<ItemHolder> holders = new SparseArray<>();

    public SingleColumnMenu(Context context, int offset) {
        this.context = context;
        this.indexOffset = offset;
        theme = ThemeManager.getInstance();
        initView();
    }

    private void initView() {
        // inflate root view layout
        rootView = ThemedLayoutInflater.wrap(context).inflate(R.layout.single_column_menu, null);
        scrollView = (ESScrollView) rootView.findViewById(R.id.extra_edit_scroll);
        topPoint = rootView.findViewById(R.id.point_top);
        bottomPoint = rootView.findViewById(R.id.point_bottom);
        scrollView.getView();
        scrollView.setOnScrollListener(new ESScrollView.OnScrollListener() {
            @Override
            public void onScrolledToTop() {
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrolledToBottom() {
            }
        });
        // the panel layout
        panel = (LinearLayout) rootView.findViewById(R.id.extra_edit_panel);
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
        if (length != itemCount) {
            // Only a change in length touches the row set; with an equal length the existing rows
            // are just rebound.
            adjustItemCount(length);
        }
        // fill data
        for (int i = 0; i < length; ++i) {
            // Every index below length has a holder here, because adjustItemCount created any
            // missing ones.
            ItemHolder holder = holders.get(i);
            bindItem(this.items.get(i), holder, i == 0);
        }
        showPanel();
    }

    // adjust the panel's item count
    private void adjustItemCount(int newItemCount) {
        // Shrinking from 5 rows to 3 hides rows 3 and 4. Growing from 3 to 5 shows those rows
        // again if they exist, or creates them otherwise.
        if (itemCount > newItemCount) {
            // hide surplus items
            for (int i = newItemCount; i < itemCount; ++i) {
                holders.get(i).hide();
            }
        } else {
            // show or create missing items
            for (int i = itemCount; i < newItemCount; ++i) {
                ItemHolder holder = holders.get(i);
                if (holder == null) {
                    // add new item
                    holder = createItemHolder(i);
                    holders.put(i, holder);
                    // Index 0 puts each new row above the earlier ones. Creating rows 0, 1 and 2
                    // in turn leaves the panel ordered 2, 1, 0, so the first entry is shown at the
                    // bottom.
                    panel.addView(holder.itemView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.popmenu_item_height)));
                } else {
                    holder.show();
                }
            }
        }
        // Recorded after the loops, which need the old count as their bound.
        itemCount = newItemCount;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row position set at creation, which is also the entry's index in
            // items.
            int index = (int) view.getTag();
            MenuEntry item = getItem(index);
            // A position past the end of the current list gets null from getItem, and the click is
            // ignored.
            if (item != null) {
                item.notifyClick();
                // The reported index is shifted by indexOffset, e.g. position 2 with the default
                // offset of 5 is reported as 7.
                onItemClick(indexOffset + index, item);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int index = (int) view.getTag();
            MenuEntry item = getItem(index);
            if (item != null) {
                // Without a long-click listener, the entry's title is shown as a short toast; when
                // the title is null, its title resource is used instead.
                if (item.getLongClickListener() == null) {
                    CharSequence text = item.getTitle();
                    if (text == null) {
                        text = context.getString(item.getTitleRes());
                    }
                    ToastHelper.show(context, text, Toast.LENGTH_SHORT);
                } else {
                    item.performLongClick();
                }
            }
            // Always consumes the long press so that the row's click does not also fire.
            return true;
        }
    };

    protected ItemHolder createItemHolder(int index) {
        // create new item view & holder
        LinearLayout itemView = (LinearLayout) ThemedLayoutInflater.wrap(context).inflate(R.layout.item_single_column_menu, null);
        Button button = (Button) itemView.findViewById(R.id.button);

        ItemHolder itemHolder = new ItemHolder();
        itemHolder.itemView = itemView;
        itemHolder.button = button;

        // The position tag is fixed at creation; it stays correct because each holder is reused
        // only at its own position.
        itemHolder.itemView.setTag(index);
        itemHolder.itemView.setOnClickListener(clickListener);
        itemHolder.itemView.setOnLongClickListener(longClickListener);
        return itemHolder;
    }

    /**
     * BasePopupWindow calls this from a runnable posted after the window is shown; it does nothing
     * by default.
     */
    public void onShown() {}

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
        // A missing icon is loaded from the theme, tinted and cached on the entry. An existing
        // icon is tinted in place, through DrawableTint when it is a DrawableWrapper.
        if (icon == null) {
            icon = theme.getDrawable2(menuItem.getIconRes());
            icon = DensityUtil.tint(icon, theme.getColor2(R.color.tint_popmenu_item_icon));
            menuItem.setCachedIcon(icon);
        } else if (icon instanceof DrawableWrapper) {
            DrawableTint.setTint(icon, theme.getColor2(R.color.tint_popmenu_item_icon));
        } else {
            DensityUtil.tint(icon, theme.getColor2(R.color.tint_popmenu_item_icon));
        }
        // set the icon bounds
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // The bounds must be set because setCompoundDrawables draws the drawable with its bounds
        // as they are.
        icon.setBounds(0, 0, iconSize, iconSize);
        // set the icon
        button.setCompoundDrawables(icon, null, null, null);
        // set the text
        CharSequence text = menuItem.getTitle();
        // A null title falls back to the title resource.
        if (text == null) {
            button.setText(menuItem.getTitleRes());
        } else {
            button.setText(text);
        }

        // Shows the row even when adjustItemCount did not run, e.g. a rebind with the same length.
        holder.show();
    }

    public void showPanel() {
        panel.setVisibility(View.VISIBLE);
        // The scroll view is refreshed for the new panel contents, and both scroll indicators
        // start hidden.
        ESScrollView.refresh(scrollView, panel);
        topPoint.setVisibility(View.GONE);
        bottomPoint.setVisibility(View.GONE);
        panelDirty = false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    public MenuEntry getItem(int index) {
        try {
            // Lookup in a LinkedList takes time linear in the index; an out-of-range index throws
            // and is turned into null.
            return items.get(index);
        } catch (Exception e) {
        }
        return null;
    }

    public void refreshScroll() {
        // BasePopupWindow.show calls this right after adding the window.
        ESScrollView.refresh(scrollView, panel);
    }

    /**
     * Receives indexOffset plus the row position.
     */
    public abstract void onItemClick(int index, MenuEntry item);
}
