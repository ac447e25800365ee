/*
 * Supplies a fixed two-entry list to an AdapterView, with each row showing one string resource.
 * The constructor builds the entries once and tags each with a type number. getView recycles rows
 * through a holder stored as the view tag, so findViewById runs only when a row is first inflated.
 */
package com.manager.explorer.ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	List<CategoryItem> items = null;
	Context context;

	public CategoryAdapter(Context context) {
		this.context = context;
		items = buildItems(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because the list never changes after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			// With a null root, the layout params declared on the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.app_catgory_pop_item, null);

			holder.label = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		holder.label.setText(items.get(position).text);

		return convertView;
	}

	private List<CategoryItem> buildItems(Context context) {
		List<CategoryItem> items = new ArrayList<>();
		items.add(new CategoryItem(0, context.getResources().getString(R.string.ad_unlock_all_unlock)));
		items.add(new CategoryItem(1, context.getResources().getString(R.string.menu_theme)));
		return items;
	}

	public class CategoryItem {
		/**
		 * Set to 0 or 1 in buildItems; getView does not read it.
		 */
		public int type;
		public String text;

		CategoryItem(int type, String text) {
			this.type = type;
			this.text = text;
		}
	}

	static class CategoryViewHolder {
		TextView label;
	}

}
