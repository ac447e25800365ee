package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.ui.theme.ThemeManager;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The cells of the sort grid: the first row sorts ascending by name, type, size and date
 * (positions 0-3), the second descending (4-7). A sort type is the key times two, plus one when
 * descending: 0/1 name, 2/3 type, 4/5 size, 6/7 date. The cell of the chosen sort is marked.
 */
public class SortAdapter extends BaseAdapter {
    private static final int COLUMNS = 4;
    private static final int[] ICONS = {
            R.drawable.toolbar_sort_name_ascending, R.drawable.toolbar_sort_type_ascending,
            R.drawable.toolbar_sort_size_ascending, R.drawable.toolbar_sort_date_ascending,
            R.drawable.toolbar_sort_name_descending, R.drawable.toolbar_sort_type_descending,
            R.drawable.toolbar_sort_size_descending, R.drawable.toolbar_sort_date_descending};

    private final Context context;
    private int selection;

    public SortAdapter(Context context) {
        this.context = context;
        this.selection = positionOf(AppSettings.getInstance().getSortType());
    }

    /**
     * The sort type of a cell.
     */
    public static int sortTypeAt(int position) {
        return (position % COLUMNS) * 2 + position / COLUMNS;
    }

    /**
     * The cell of a sort type.
     */
    public static int positionOf(int sortType) {
        return (sortType % 2) * COLUMNS + sortType / 2;
    }

    /**
     * Marks the cell at position as the chosen one.
     */
    public void setSelection(int position) {
        this.selection = position;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        return sortTypeAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills the cell given as convertView, or a new one: its icon, no label (the column titles
     * name the keys), and the mark when it is the chosen sort.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_context_menu, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageDrawable(ThemeManager.getInstance().getDrawable2(ICONS[position]));
        TextView label = (TextView) convertView.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        convertView.setBackgroundResource(position == selection
                ? R.drawable.popupbox_content_selected : R.drawable.popupbox_listview_selector);
        return convertView;
    }
}
