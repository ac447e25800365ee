/*
 * Abstract popup content that lays menu entries out two per row: even positions go to the left
 * column and odd ones to the right, so columnCount counts rows. setItems adjusts the cached item
 * holders through updateColumnCount, binds each entry's tinted icon and title, and keeps the spare
 * cell of an odd-sized list invisible. A click reads the position from the button tag, notifies
 * the entry and passes startIndex plus that position to the subclass's onItemClick. A long click
 * runs the entry's own long-click handler or toasts its title.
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

public abstract class DoubleColumnMenu implements BasePopupWindow.PopupContent
{
	protected List<MenuEntry>   items           = new LinkedList<>();
	/**
	 * Offset added to positions reported to onItemClick: with start 4, the second cell (position
	 * 1) reports 5. getItem itself uses the unshifted position.
	 */
	private   int               startIndex;
	private   int               columnCount;
	private   View              rootView;
	private   Context           context;
	private   ThemeManager      theme;
	private   LinearLayout      leftColumn;
	private   LinearLayout      rightColumn;

	/**
	 * Holders keyed by cell position; they are created once, never removed, and are hidden or
	 * reused as the item count changes.
	 */
	private SparseArray<ItemViewHolder> holders = new SparseArray<>();

	private View.OnClickListener itemClickListener         = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int       pos  = (int) v.getTag();
			MenuEntry item = getItem(pos);
			if (item != null)
			{
				item.notifyClick();
				onItemClick(startIndex + pos, item);
			}
		}
	};

	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			if (v != null && v.getTag() != null)
			{
				int       pos  = (int) v.getTag();
				MenuEntry item = getItem(pos);
				// Without a long-click listener, the entry's title (or its title resource when no
				// title text is set) is shown as a short toast; the event is consumed by returning
				// true in every case.
				if (item != null && context != null)
				{
					if (item.getLongClickListener() == null)
					{
						CharSequence text = item.getTitle();
						if (text == null)
							text = context.getString(item.getTitleRes());
						ToastHelper.show(context, text, Toast.LENGTH_SHORT);
					}
					else
						item.performLongClick();
				}
			}
			return true;
		}
	};

	public DoubleColumnMenu(Context context, int start)
	{
		this.context = context;
		this.startIndex = start;
		theme = ThemeManager.getInstance();
		initViews();
	}

	private void initViews()
	{
		rootView = ThemedLayoutInflater.wrap(context).inflate(R.layout.double_column_menu, null);
		leftColumn = (LinearLayout) rootView.findViewById(R.id.left);
		rightColumn = (LinearLayout) rootView.findViewById(R.id.right);
	}

	protected ItemViewHolder createItemHolder(int pos)
	{
		LinearLayout container = (LinearLayout) ThemedLayoutInflater.wrap(context)
		                                                             .inflate(R.layout.item_double_column_menu, null);
		Button       button    = (Button) container.findViewById(R.id.button);
		container.findViewById(R.id.divider);
		ItemViewHolder holder = new ItemViewHolder();
		holder.container = container;
		holder.button = button;
		holder.button.setTag(pos);
		holder.button.setOnClickListener(itemClickListener);
		holder.button.setOnLongClickListener(itemLongClickListener);
		return holder;
	}

	public MenuEntry getItem(int index)
	{
		// Out-of-range positions, such as the spare cell of a 5-item list (tag 5), return null, so
		// the click listeners do nothing.
		try
		{
			return items.get(index);
		} catch (Exception e)
		{
		}
		return null;
	}

	@Override
	public void setItems(List<MenuEntry> items)
	{
		this.items = items;
		int size           = items.size();
		// Rows needed, rounded up: 5 items give 3 rows, using holders 0 to 5.
		int newColumnCount = (size + 1) / 2;
		if (newColumnCount != columnCount)
			updateColumnCount(newColumnCount);
		for (int i = 0; i < size; i++)
		{
			MenuEntry  item   = items.get(i);
			ItemViewHolder holder = holders.get(i);
			bindItem(item, holder, ((i / 2) + 1) == columnCount);
		}
		// the size of items is odd
		if (size % 2 == 1)
		{
			// For 5 items this is holder 5, the right cell of the last row. INVISIBLE, unlike
			// GONE, keeps its space in the right column.
			ItemViewHolder holder = holders.get(size);
			// fill the spare cell with the first item and keep it invisible
			if (holder != null)
			{
				MenuEntry item = items.get(0);
				bindItem(item, holder, false);
				holder.container.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Growing creates holders only for positions not cached yet, adding even positions to the left
	 * column and odd ones to the right, and resets each holder in the new range so previously
	 * hidden ones reappear empty. Shrinking sets the extra holders to GONE: going from 3 rows to 2
	 * hides holders 4 and 5.
	 */
	private void updateColumnCount(int newColumnCount)
	{
		if (newColumnCount > columnCount)
		{
			// create views
			for (int i = columnCount * 2; i < newColumnCount * 2; i++)
			{
				ItemViewHolder holder = holders.get(i);
				if (holder == null)
				{
					holder = createItemHolder(i);
					holders.put(i, holder);
					if (i % 2 == 0)
						leftColumn.addView(holder.container);
					else
						rightColumn.addView(holder.container);
				}
				holder.reset();
			}
		}
		else if (newColumnCount < columnCount)
		{
			// hide redundant
			for (int i = newColumnCount * 2; i < columnCount * 2; i++)
			{
				holders.get(i).hide();
			}
		}

		columnCount = newColumnCount;
	}

	private void bindItem(MenuEntry entry, ItemViewHolder holder, boolean isLast)
	{
		Button button = holder.button;
        // An entry without its own drawable has its icon resource tinted and cached on the entry.
        // A DrawableWrapper is tinted in place, and any other drawable is replaced locally by the
        // tinted result.
        Drawable icon = entry.getIcon();
		if (icon == null)
        {
            icon = DensityUtil.tint(theme.getDrawable2(entry.getIconRes()),theme.getColor2(R.color.tint_popmenu_item_icon));
            entry.setCachedIcon(icon);
        }
        else {
            if (icon instanceof DrawableWrapper)
            {
                DrawableTint.setTint(icon, theme.getColor2(R.color.tint_popmenu_item_icon));
            } else
            {
                icon = DensityUtil.tint(icon, theme.getColor2(R.color.tint_popmenu_item_icon));
            }
        }
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to the
		// dp_20 dimension first.
		int size = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
		icon.setBounds(0, 0, size, size);
		button.setCompoundDrawables(icon, null, null, null);

		CharSequence text = entry.getTitle();
		if (text == null)
			button.setText(entry.getTitleRes());
		else
			button.setText(text);

		holder.show();
	}

	@Override
	public View getView()
	{
		return rootView;
	}

	public abstract void onItemClick(int index, MenuEntry entry);

	public class ItemViewHolder
	{
		private View   container;
		private Button button;

		public void reset()
		{
			container.setVisibility(View.VISIBLE);
			button.setCompoundDrawables(null, null, null, null);
			button.setText(null);
		}

		public void show()
		{
			container.setVisibility(View.VISIBLE);
		}

		public void hide()
		{
			container.setVisibility(View.GONE);
		}
	}
}
