/*
 * Builds a vertical list of menu rows inside the BottomToolbar container. Each added MenuEntry
 * gets an inflated row with an icon and a title, a click handler that forwards to the entry's
 * click listener, and a long-click handler that calls entry.performLongClick. Rows go at the top
 * by default or at the bottom when requested, with a one-pixel separator placed between
 * neighbouring rows.
 */
package controlfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.view.ToastHelper;

/**
 * 菜单列表布局
 */
public class PopMenuList extends BottomToolbar {

	/**
	 * The constructor overwrites this, hiding icons on special devices.
	 */
	private boolean showIcon = true;

	public PopMenuList(Context context, boolean isInTablet) {
		super(context, isInTablet);
		// addItem casts container to LinearLayout, so it must stay a LinearLayout.
		this.container = new LinearLayout(this.context);
		((LinearLayout)this.container).setOrientation(LinearLayout.VERTICAL);
		showIcon = ! com.manager.explorer.ui.theme.ThemeManager.getInstance().isSpecialDevice();
	}

	@Override
	public void addMenuItem(final MenuEntry entry) {
		// Always prepends, so the newest entry appears at the top.
		addItem(entry, false);
	}

	public void addItem(final MenuEntry entry, boolean last) {
		final View itemView = ThemedLayoutInflater.wrap(this.context)
			.inflate(R.layout.menu_list_item, null);
		// Binding happens before items.add, so position equals the index the entry gets in items,
		// which is insertion order rather than visual order when rows are prepended.
		bindItemView(itemView, entry, this.items.size());
		this.items.add(entry);
		// A separator is added only when the container already has a child, at the same end as the
		// new row. For example, a first prepended row adds no separator, and a second gives row2,
		// separator, row1.
		if(((LinearLayout)this.container).getChildCount() != 0) {
			ImageView spline = new com.manager.explorer.pop.esclasses.ESImageView(this.context);
			spline.setBackgroundResource(R.drawable.toolbar_more_content_sp);
			if(last) {
				((LinearLayout)this.container).addView(spline,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			} else {
				((LinearLayout)this.container).addView(spline, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
		if(last) {
			((LinearLayout)this.container).addView(itemView);
		} else {
			((LinearLayout)this.container).addView(itemView, 0);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A disabled row keeps its listener but ignores clicks.
				if(!itemView.isEnabled()) {
					return;
				}
				if(entry.getClickListener() != null) {
					entry.getClickListener().onMenuItemClick(entry);
				}
			}
		});

		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				entry.performLongClick();
				// Returning true consumes the long press, so no click fires after it.
				return true;
			}
		});
		itemView.setFocusable(true);
	}

	protected void bindItemView(View itemView, final MenuEntry entry, int position) {
		entry.setView(itemView);
		ImageView icon = (ImageView) itemView.findViewById(R.id.item_icon);
		// Icon visibility is fixed at bind time, so a later setShowIcon call does not change rows
		// that already exist.
		icon.setVisibility(showIcon? View.VISIBLE : View.GONE);
		TextView text = (TextView) itemView.findViewById(R.id.item_text);
		icon.setImageDrawable(entry.getIcon());
		text.setText(entry.getTitle());
		
		// The child views are disabled and unfocusable so that press and focus state belong to the
		// row, which addItem makes focusable.
		text.setEnabled(false);
		text.setFocusable(false);
		icon.setEnabled(false);
		icon.setFocusable(false);
		
		// A default that toasts the title is installed only when the entry has no long-click
		// listener; an existing listener is kept.
		if(entry.getLongClickListener() == null) {
			entry.setLongClickListener(new MenuEntry.OnEntryLongClickListener() {
				@Override
				public void onEntryLongClick(MenuEntry entry) {
					ToastHelper.show(PopMenuList.this.context, entry.getTitle(), Toast.LENGTH_SHORT);
				}
			});
		}
	}

	public void setShowIcon (boolean showIcon){
		this.showIcon = showIcon;
	}
}
