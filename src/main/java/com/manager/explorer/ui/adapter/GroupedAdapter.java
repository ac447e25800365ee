/*
 * Shows a two-level list of GroupItem headers, each with an icon and title, over plain text rows.
 * childrenOf maps a group position to an index in children. When headerGroup is set, that index is
 * shifted down by one, so the first group never has rows. Every row query goes through that
 * mapping. Rows are not selectable, so the list is display only.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.List;

/**
 * A two-level list of text lines under titled groups. With a header group, the first group stands
 * alone and the child lists belong to the groups after it.
 */
public class GroupedAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final boolean headerGroup;
    private final List<GroupItem> groups;
    private final List<List<String>> children;

    public GroupedAdapter(Context context, boolean headerGroup, List<GroupItem> groups, List<List<String>> children) {
        this.context = context;
        this.headerGroup = headerGroup;
        this.groups = groups;
        this.children = children;
    }

    private List<String> childrenOf(int groupPosition) {
        // Example with headerGroup: group 0 maps to -1 and gets no rows, and group 2 reads
        // children.get(1). Without headerGroup, group 2 reads children.get(2).
        int index = headerGroup ? groupPosition - 1 : groupPosition;
        // A group past the end of children also gets null, so getChildrenCount reports 0 for it
        // instead of throwing.
        return index < 0 || index >= children.size() ? null : children.get(index);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> list = childrenOf(groupPosition);
        return list == null ? 0 : list.size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return childrenOf(groupPosition).get(childPosition);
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header view is reused, and its icon and title are always overwritten for the
        // new position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grouped_list_group_item, parent, false);
        GroupItem item = groups.get(groupPosition);
        ((ImageView) view.findViewById(R.id.grouped_list_group_icon)).setImageResource(item.iconRes);
        ((TextView) view.findViewById(R.id.grouped_list_group_title)).setText(item.titleRes);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast needs the root of grouped_list_child_item to be a TextView itself.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grouped_list_child_item, parent, false));
        view.setText(getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
