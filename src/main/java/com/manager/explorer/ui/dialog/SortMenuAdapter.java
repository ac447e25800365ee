/*
 * Supplies six icon-only rows for a sort menu and highlights the row that matches the saved sort
 * type. Icons are themed drawables in a fixed order: name, type and size ascending, then the same
 * three descending. loadSelectedSort maps the stored sort type to a row through
 * SortDialog2.sortItems. In each pair, the first value is the row index and the second is the sort
 * type.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;
import android.util.Pair;

import controlfile.DensityUtil;

class SortMenuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The icons array is sized from this count, so it must match the number of drawables assigned
	 * in the constructor.
	 */
	private int count = 6;
	private Drawable[] icons;
	private int selectedIndex;
	private ThemeManager theme;
	
	public SortMenuAdapter(Context context) {
		this.context = context ;
		this.theme = ThemeManager.getInstance();
		this.icons = new Drawable[getCount()];
		this.icons[0] = theme.getDrawable2(R.drawable.toolbar_sort_name_ascending);
		this.icons[1] = theme.getDrawable2(R.drawable.toolbar_sort_type_ascending);
		this.icons[2] = theme.getDrawable2(R.drawable.toolbar_sort_size_ascending);
		this.icons[3] = theme.getDrawable2(R.drawable.toolbar_sort_name_descending);
		this.icons[4] = theme.getDrawable2(R.drawable.toolbar_sort_type_descending);
		this.icons[5] = theme.getDrawable2(R.drawable.toolbar_sort_size_descending);
		loadSelectedSort();
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	/**
	 * If no pair matches the stored sort type, selectedIndex keeps its previous value. On first
	 * load that value is 0, so the first row appears selected.
	 */
	public void loadSelectedSort() {
		int sortType = AppSettings.getInstance().getSortType();
		for (Pair<Integer, Integer> item: SortDialog2.sortItems) {
			if (item.second.intValue() == sortType) {
				selectedIndex = item.first.intValue();
				break;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ThemedLayoutInflater.wrap(context).inflate(R.layout.item_context_menu, null);
		}
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageDrawable(icons[position]);
		// Padding is 6dp converted to pixels for the current density, applied on every bind.
		icon.setPadding(0, DensityUtil.dpToPx(context, 6), 0, DensityUtil.dpToPx(context, 6));
		
		TextView label = (TextView) convertView.findViewById(R.id.label);
		// The label is hidden so rows show icons only.
		label.setVisibility(View.GONE);
		// The background is set in both branches so a recycled row does not keep the selected
		// highlight.
		if (position == selectedIndex) {
			convertView.setBackgroundResource(R.drawable.popupbox_content_selected);
		} else {
			convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);
		}
		
		return convertView;
	}
}
