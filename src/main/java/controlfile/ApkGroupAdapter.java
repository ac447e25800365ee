/*
 * Keeps each source's check state in a map of its own, seeded from the sources' isChecked fields,
 * so taps never write back to the items themselves. Rows read that map whenever they are bound, a
 * tap flips the map entry and the row's box, and getCheckedItems reads the map back in group and
 * child order.
 */
package controlfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.app.log.LogChooseApkGroupInfo;
import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups of APK sources, each source with a check box that starts as its isChecked; a tap on a
 * source checks or clears it. restoreSelection drops what the user changed.
 */
public class ApkGroupAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<LogChooseApkGroupInfo> groups;
    /**
     * A source with no entry reads as unchecked, since every lookup compares against Boolean.TRUE.
     */
    private final Map<LogChooseFileTypeItem, Boolean> checked = new HashMap<LogChooseFileTypeItem, Boolean>();

    public ApkGroupAdapter(Context context, List<LogChooseApkGroupInfo> groups) {
        this.context = context;
        this.groups = groups;
        // Seeds the map before any row is drawn; until then no source would show as checked.
        restoreSelection();
    }

    public void restoreSelection() {
        // Clearing first leaves entries only for the sources now in groups, so a source removed
        // from its group is not reported as checked.
        checked.clear();
        for (LogChooseApkGroupInfo group : groups) {
            for (LogChooseFileTypeItem item : group.children) {
                checked.put(item, item.isChecked);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The checked sources, group by group.
     */
    public List<LogChooseFileTypeItem> getCheckedItems() {
        List<LogChooseFileTypeItem> result = new ArrayList<LogChooseFileTypeItem>();
        for (LogChooseApkGroupInfo group : groups) {
            for (LogChooseFileTypeItem item : group.children) {
                // Comparing with Boolean.TRUE keeps an absent entry false instead of failing on
                // unboxing null.
                if (Boolean.TRUE.equals(checked.get(item))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds below says they do not follow a group that
        // moves.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.log_apk_group_item, parent, false);
        LogChooseApkGroupInfo group = groups.get(groupPosition);
        ((TextView) view.findViewById(R.id.log_apk_group_name)).setText(group.name + " (" + group.count + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.log_choose_file_type_item, parent, false);
        final LogChooseFileTypeItem item = groups.get(groupPosition).children.get(childPosition);
        ((TextView) view.findViewById(R.id.log_file_type_item_name)).setText(item.name);
        ImageView icon = (ImageView) view.findViewById(R.id.log_file_type_item_icon);
        if (item.icon != null) {
            icon.setImageDrawable(item.icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may have shown another source's icon, so hiding it here keeps an
            // icon-less source blank.
            icon.setVisibility(View.GONE);
        }
        final CheckBox box = (CheckBox) view.findViewById(R.id.log_file_type_item_cb);
        // The box is set from the map on each bind because a reused view still shows the state of
        // the source it last held.
        box.setChecked(Boolean.TRUE.equals(checked.get(item)));
        // A new listener is set on every bind so the tap acts on this row's source and box, not
        // those of the view's earlier use.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An absent entry counts as unchecked, so the first tap checks it; only this box
                // is redrawn, not the whole list.
                boolean now = !Boolean.TRUE.equals(checked.get(item));
                checked.put(item, now);
                box.setChecked(now);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
