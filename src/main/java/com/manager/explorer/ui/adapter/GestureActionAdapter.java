/*
 * Backs the expandable list where the user picks what a gesture opens. Two static tables drive it:
 * GROUPS holds a title string resource per group, and ITEMS holds that group's rows at the same
 * index. Each row is an ActionItem pairing the path the main window opens with its label.
 * findAction maps a saved action string back to its row. The constructor only stores the context
 * and optionally signals a handler, so the adapter can be built before the caller's handler is
 * ready to read the group count.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The actions a gesture can run, in groups: group 0 opens a folder the user picks (it has no
 * rows of its own), the others open a page of the main window. An action is the path the main
 * window opens.
 */
public class GestureActionAdapter extends BaseExpandableListAdapter {

    public static class ActionItem {
        public final String action;
        public final int titleRes;

        ActionItem(String action, int titleRes) {
            this.action = action;
            this.titleRes = titleRes;
        }
    }

    private static final int[] GROUPS = {R.string.gesture_group_folder, R.string.gesture_group_library,
            R.string.gesture_group_tools};
    /**
     * Row i of this table belongs to GROUPS[i], so both arrays must keep the same length and
     * order. Row 0 is empty, so the folder group expands to nothing.
     */
    private static final ActionItem[][] ITEMS = {
            {},
            {new ActionItem("pic://", R.string.home_category_pictures),
                    new ActionItem("music://", R.string.home_category_music),
                    new ActionItem("video://", R.string.home_category_videos),
                    new ActionItem("book://", R.string.home_category_documents)},
            {new ActionItem(FileExplorerActivity.HOME_PAGE, R.string.gesture_action_home),
                    new ActionItem("analysis://", R.string.gesture_action_analysis),
                    new ActionItem("clean://", R.string.gesture_action_clean),
                    new ActionItem("download://", R.string.gesture_action_download),
                    new ActionItem("log://", R.string.gesture_action_log)}};

    private final Context context;

    /**
     * Tells the handler (what 1, arg1 the group count, arg2 0) once the rows are ready, so the
     * list redraws its groups.
     */
    public GestureActionAdapter(Context context, Handler handler) {
        this.context = context;
        if (handler != null) {
            // The message is sent during construction but is handled later on the handler's
            // thread, after the adapter is returned to the caller.
            handler.obtainMessage(1, GROUPS.length, 0).sendToTarget();
        }
    }

    public ActionItem getActionItem(int groupPosition, int childPosition) {
        return ITEMS[groupPosition][childPosition];
    }

    /**
     * The page action of that name, or null (a folder action or an unknown one).
     */
    public static ActionItem findAction(String action) {
        for (ActionItem[] group : ITEMS) {
            for (ActionItem item : group) {
                if (item.action.equals(action)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return GROUPS.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ITEMS[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(GROUPS[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getActionItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs repeat across groups, which the list allows because it pairs them with the
        // group ID. The tables never change, so the IDs can be declared stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's one-line expandable layout is inflated through the themed inflater,
            // and recycled views are reused as they are.
            convertView = ThemedLayoutInflater.wrap(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(GROUPS[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Child rows use the platform's one-line list layout and only show the label; the
            // action string stays on the ActionItem.
            convertView = ThemedLayoutInflater.wrap(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getActionItem(groupPosition, childPosition).titleRes);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
