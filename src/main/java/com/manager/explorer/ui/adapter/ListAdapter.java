/*
 * Fills a single-choice style list of texts. getView pairs position i of items with icons[i] when
 * that icon exists, and shows the radio mark only when checkable is set. The selected index is the
 * only state that can change. setSelected updates it and redraws every row, so only one row is
 * checked at a time.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;

/**
 * A plain list of texts, with an icon beside each when icons are given, and a check mark on the
 * selected row when checkable.
 */
public class ListAdapter extends BaseAdapter {
    private final Context context;
    private final Drawable[] icons;
    private final String[] items;
    /**
     * Any int is accepted; a value that matches no row, such as -1, leaves every row unchecked.
     */
    private int selected;
    private final boolean checkable;

    public ListAdapter(Context context, Drawable[] icons, String[] items, int selected, boolean checkable) {
        this.context = context;
        this.icons = icons;
        this.items = items;
        this.selected = selected;
        this.checkable = checkable;
    }

    public void setSelected(int position) {
        selected = position;
        // Redraw all rows so the previously checked one loses its mark.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null items array shows an empty list.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = ThemedLayoutInflater.wrap(context).inflate(R.layout.item_simple_list, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // The icons array may be shorter than items or hold nulls; those rows hide the icon
        // instead of keeping one from a recycled view.
        if (icons != null && position < icons.length && icons[position] != null) {
            icon.setImageDrawable(icons[position]);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.title)).setText(items[position]);
        RadioButton check = (RadioButton) view.findViewById(R.id.checkbox);
        check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // Checked state is reset on every bind, so a recycled row never keeps the mark when
        // checkable is off.
        check.setChecked(checkable && position == selected);
        return view;
    }
}
