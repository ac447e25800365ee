/*
 * Builds the rows of an expandable list from two maps keyed by path and talks to its owner only
 * through the handler it is given. The child order is fixed once, from the keys of windowTitles,
 * when the adapter is built. The saved window list read from DefaultWindowSetting decides whether
 * each row's button is enabled. A tap on a button sends a message but changes nothing here, so the
 * owner calls refresh to re-read the saved list and redraw the buttons.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.app.DefaultWindowSetting;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The windows that can open at start: group 0 is a folder the user picks (no rows of its own),
 * group 1 the pages given (path to title and icon). A page's "add" button sends the handler
 * what 2 with the page's path; pages already in the list show as added.
 */
public class WindowListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Handler handler;
    private final Map<String, String> windowTitles;
    private final Map<String, Integer> windowIcons;
    private final List<String> paths;
    private List<String> windowList;

    public WindowListAdapter(Context context, Handler handler, Map<String, String> windowTitles, Map<String, Integer> windowIcons) {
        this.context = context;
        this.handler = handler;
        this.windowTitles = windowTitles;
        this.windowIcons = windowIcons;
        // A copy of the key set, so later changes to the map do not add or remove rows. A path
        // found only in windowIcons never gets a row.
        this.paths = new ArrayList<String>(windowTitles.keySet());
        windowList = DefaultWindowSetting.getWindowList(context);
        // Tells the owner how many pages there are (message what 1, arg1 = count, arg2 = 0) while
        // the adapter is still being built.
        handler.obtainMessage(1, paths.size(), 0).sendToTarget();
    }

    /**
     * Reads the saved windows again, e.g. after one was added.
     */
    public void refresh() {
        windowList = DefaultWindowSetting.getWindowList(context);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 has no children, so expanding it shows nothing; group 1 has one row per path.
        return groupPosition == 0 ? 0 : paths.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(groupPosition == 0 ? R.string.gesture_group_folder : R.string.default_window_pages);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored because only group 1 has children.
        return paths.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which stay stable only because paths never changes after
        // construction.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ThemedLayoutInflater.wrap(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ThemedLayoutInflater.wrap(context).inflate(R.layout.item_window_list, parent, false);
        }
        final String path = paths.get(childPosition);
        // windowIcons may be null, and a path may have no icon; both give resource 0, which leaves
        // the icon empty on a recycled row as well.
        Integer icon = windowIcons == null ? null : windowIcons.get(path);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(icon == null ? 0 : icon);
        ((TextView) convertView.findViewById(R.id.name)).setText(windowTitles.get(path));
        Button add = (Button) convertView.findViewById(R.id.add);
        // Pressing add does not flip this by itself; the button changes only after refresh
        // re-reads the saved list.
        boolean added = windowList.contains(path);
        add.setEnabled(!added);
        add.setText(added ? R.string.default_window_added : R.string.default_window_add);
        // The listener is set again on every bind, so a recycled row sends its current path rather
        // than the one it first showed.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(2, path).sendToTarget();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected; only the add button reacts to touch.
        return false;
    }
}
