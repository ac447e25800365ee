package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.view.ExplorerPage;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The cells of the view-mode grid: icons (0-2), list (3-5) and details (6-8), each large, medium
 * and small. A mode is the page type a folder page takes (ExplorerPage.setPageType); the cell of
 * the current page's mode is marked.
 */
public class ViewAdapter extends BaseAdapter {
    private static final int[] ICONS = {
            R.drawable.toolbar_view_icon, R.drawable.toolbar_view_list, R.drawable.toolbar_view_detail};
    private static final int[] LABELS = {
            R.string.view_mode_icon_large, R.string.view_mode_icon_medium, R.string.view_mode_icon_small,
            R.string.view_mode_list_large, R.string.view_mode_list_medium, R.string.view_mode_list_small,
            R.string.view_mode_detail_large, R.string.view_mode_detail_medium, R.string.view_mode_detail_small};

    private final Context context;
    protected int currentMode = ExplorerPage.PAGE_TYPE_LIST;

    public ViewAdapter(Context context) {
        this.context = context;
        loadCurrentMode();
    }

    /**
     * Takes the mode of the page the window shows.
     */
    public void loadCurrentMode() {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        ExplorerPage page = explorer == null ? null : explorer.getCurrentPage();
        if (page != null) {
            currentMode = page.getPageType();
        }
    }

    @Override
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills the cell given as convertView, or a new one: the mode's icon and name, and the mark
     * when it is the current mode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_context_menu, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageDrawable(ThemeManager.getInstance().getDrawable2(ICONS[position / 3]));
        TextView label = (TextView) convertView.findViewById(R.id.label);
        label.setText(LABELS[position]);
        label.setVisibility(View.VISIBLE);
        convertView.setBackgroundResource(position == currentMode
                ? R.drawable.popupbox_content_selected : R.drawable.popupbox_listview_selector);
        return convertView;
    }
}
