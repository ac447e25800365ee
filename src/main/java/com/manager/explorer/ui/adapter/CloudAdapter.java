/*
 * Builds the grid of cloud drives the user can add from three resource arrays read once in the
 * constructor. The arrays are parallel: position i in keys, labels and icons describes the same
 * drive. getCount follows keys, so callers use getKey, getLabel and getIconRes with the same
 * positions the grid shows, and getItem returns the key.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;

/**
 * The cloud drives the app can add, each with its key, label and icon (arrays cloud_keys,
 * cloud_labels and cloud_icons).
 */
public class CloudAdapter extends BaseAdapter {
    private final Context context;
    private final String[] keys;
    private final String[] labels;
    private final int[] icons;

    public CloudAdapter(Context context) {
        this.context = context;
        keys = context.getResources().getStringArray(R.array.cloud_keys);
        labels = context.getResources().getStringArray(R.array.cloud_labels);
        // The icons are drawable references, so a TypedArray is needed to turn each entry into a
        // resource ID; an entry that is not a resource gives 0.
        TypedArray ta = context.getResources().obtainTypedArray(R.array.cloud_icons);
        icons = new int[ta.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = ta.getResourceId(i, 0);
        }
        // The TypedArray must be recycled once its IDs are copied into the int array.
        ta.recycle();
    }

    public String getKey(int position) {
        return keys[position];
    }

    public String getLabel(int position) {
        return labels[position];
    }

    public int getIconRes(int position) {
        return icons[position];
    }

    @Override
    public int getCount() {
        // The count comes from keys alone, so labels and icons need at least as many entries or
        // getView throws an index error.
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell keeps its inflated layout, and only its icon and title are set again.
        if (view == null) {
            LayoutInflater inflater = ThemedLayoutInflater.wrap(context);
            view = inflater.inflate(R.layout.item_cloud_grid, parent, false);
        }
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icons[position]);
        ((TextView) view.findViewById(R.id.title)).setText(labels[position]);
        return view;
    }
}
