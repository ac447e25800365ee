/*
 * Builds the navigation drawer as four expandable groups: places, network locations, bookmarks and
 * tools. Entries built with a path string, such as home, the storage roots and the bookmarks, send
 * 102 on tap so the handler opens that path. Entries built with a listener send 104 so the handler
 * runs it. Every entry built with a path string sends 101 on long press, while the others report
 * the long press unhandled. Tapping a header sends 103 with its group position. refresh rebuilds
 * everything, and selectPath marks the current place.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.manager.explorer.pop.app.shortcut.ShortcutFormat;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.navigation.MultiWindowActivity;
import com.manager.explorer.ui.navigation.NaviPanel;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.ShortcutUtils;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.RecycleBin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer's entries in three groups: the places (home, the home folder, each
 * storage volume, the recycle bin and the vault of encrypted files), the bookmarks, and the tools (windows, hidden list, theme, settings). A tap is handed to the panel's handler
 * as a message: 103 with the group toggles it, 102 with group and child opens the entry's path,
 * 104 runs the entry's action, and a long press (101) goes to the entry's path. Expanded groups
 * are remembered under "group" + index.
 */
public class ListAdapter_NewNavi extends BaseExpandableListAdapter {
    /**
     * This preferences file only records which groups are expanded.
     */
    private static final String PREFS = "navi_groups";

    private final Context context;
    private final Handler handler;
    private final List<String> groupTitles = new ArrayList<String>();
    /**
     * Kept parallel to groupTitles: index i of both describes the same group, and buildGroups
     * always adds a title and its list together.
     */
    private final List<List<NaviItem>> groups = new ArrayList<List<NaviItem>>();

    public ListAdapter_NewNavi(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        buildGroups();
    }

    private void buildGroups() {
        // Both lists are cleared first so a rebuild after refresh does not append duplicate
        // groups.
        groupTitles.clear();
        groups.clear();

        List<NaviItem> places = new ArrayList<NaviItem>();
        places.add(new NaviItem(context.getString(R.string.location_home_page), R.drawable.icon_tab_home, "#home_page#"));
        places.add(new NaviItem(context.getString(R.string.navi_home_folder), R.drawable.format_folder, "#home#"));
        // The primary external storage root gets the internal-storage label, and any other root
        // shows its last path segment; for example, "/storage/ABCD-1234" is titled "ABCD-1234".
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String root : PathUtils.getStorageRoots()) {
            String title = root.equals(primary) ? context.getString(R.string.navi_internal_storage) : new File(root).getName();
            places.add(new NaviItem(title, R.drawable.format_folder, root));
        }
        places.add(new NaviItem(context.getString(R.string.recycle_title), R.drawable.toolbar_delete, RecycleBin.PATH));
        places.add(new NaviItem(context.getString(R.string.navi_encrypted), R.drawable.toolbar_encrypt,
                FileExplorerActivity.ENCRYPT_PAGE));
        groupTitles.add(context.getString(R.string.navi_group_places));
        groups.add(places);

        List<NaviItem> network = new ArrayList<NaviItem>();
        network.add(place(R.string.location_lan, R.drawable.format_folder, "smb://"));
        network.add(place(R.string.navi_servers, R.drawable.format_folder, "net://"));
        network.add(place(R.string.navi_cloud, R.drawable.cloud_gdrive, "gdrive://"));
        groupTitles.add(context.getString(R.string.navi_group_network));
        groups.add(network);

        List<NaviItem> bookmarks = new ArrayList<NaviItem>();
        // Bookmarks are read fresh on every build, so a new bookmark appears only after refresh.
        for (ShortcutFormat bookmark : ShortcutUtils.getBookmarks()) {
            bookmarks.add(new NaviItem(bookmark.shortcutName, R.drawable.icon_folder_shortcut, bookmark.targetLocation));
        }
        groupTitles.add(context.getString(R.string.navi_bookmarks));
        groups.add(bookmarks);

        List<NaviItem> tools = new ArrayList<NaviItem>();
        // Tool entries hold listeners rather than paths, so taps on them send 104.
        tools.add(new NaviItem(context.getString(R.string.new_navi_windows), R.drawable.toolbar_more_content_sp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MultiWindowActivity.class));
            }
        }));
        tools.add(place(R.string.navi_downloads, R.drawable.toolbar_pause, "download://"));
        // This and the following casts require the adapter's context to be a FileExplorerActivity;
        // with any other context these taps throw ClassCastException.
        tools.add(new NaviItem(context.getString(R.string.location_hidelist), R.drawable.toolbar_hide, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FileExplorerActivity) context).openHideList();
            }
        }));
        tools.add(new NaviItem(context.getString(R.string.navi_theme), R.drawable.image_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviPanel.openTheme((FileExplorerActivity) context);
            }
        }));
        tools.add(new NaviItem(context.getString(R.string.navi_settings), R.drawable.toolbar_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviPanel.openSettings((FileExplorerActivity) context);
            }
        }));
        groupTitles.add(context.getString(R.string.navi_group_tools));
        groups.add(tools);
    }

    /**
     * An entry that opens a location of its own (network, cloud, downloads) in the window.
     */
    private NaviItem place(int title, int icon, final String path) {
        // Although these entries have a location, they are built with a listener, so taps send 104
        // and the listener opens the path through the activity.
        return new NaviItem(context.getString(title), icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FileExplorerActivity) context).openPath(path);
            }
        });
    }

    /**
     * Null for a stale group or child index.
     */
    public NaviItem getNaviItem(int group, int child) {
        // Bounds are checked because a handler message can name a position that a later refresh
        // removed, such as a bookmark or volume that no longer exists.
        if (group < 0 || group >= groups.size()) {
            return null;
        }
        List<NaviItem> items = groups.get(group);
        return child >= 0 && child < items.size() ? items.get(child) : null;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the entries, e.g. after a volume was mounted or removed.
     */
    public void refresh() {
        // The rebuilt entries start unhighlighted, so the caller has to call selectPath again to
        // restore the mark.
        buildGroups();
        notifyDataSetChanged();
    }

    /**
     * Marks the entry for this path, or with no path the entry titled extra, as the current place.
     */
    public void selectPath(String path, String extra) {
        for (List<NaviItem> items : groups) {
            for (NaviItem item : items) {
                // Every entry is reset, so the old highlight always clears. With both arguments
                // null nothing is marked, and two entries with the same path both light up.
                item.highlighted = path != null ? path.equals(item.getPath())
                        : extra != null && extra.equals(item.title);
            }
        }
        notifyDataSetChanged();
    }

    public void highlightPath(String path) {
        selectPath(path, null);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Stored by group position, so a change in the group order makes each saved state apply to
        // a different group.
        getPreferences().edit().putBoolean("group" + groupPosition, true).apply();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        getPreferences().edit().putBoolean("group" + groupPosition, false).apply();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getNaviItem, this indexes directly and expects positions the list itself
        // supplied.
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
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
        // IDs are plain positions, and refresh can change which entry sits at a position when
        // volumes or bookmarks change, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 40, 14);
        // A downward triangle marks an expanded group and a rightward one a collapsed group.
        view.setText((isExpanded ? "\u25BE  " : "\u25B8  ") + groupTitles.get(groupPosition));
        view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(R.drawable.access_tab_bg_selector));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is sent to the handler instead of using the list's default toggle, so
                // the handler decides whether to expand or collapse.
                handler.obtainMessage(103, groupPosition, 0).sendToTarget();
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final NaviItem item = groups.get(groupPosition).get(childPosition);
        TextView view = row(convertView, 48, 16);
        view.setText(item.title);
        // Clears any icon left from a recycled row before a new one is set, so a row whose
        // drawable is missing shows no stale icon.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        android.graphics.drawable.Drawable icon = ThemeManager.getInstance().getDrawable2(item.iconRes);
        if (icon != null) {
            // The icon is sized to 24dp in pixels; at density 2.0 that gives 48 by 48.
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
            view.setCompoundDrawables(icon, null, null, null);
        }
        view.setSelected(item.highlighted);
        // A highlighted row gets white at alpha 0x33 (about 20 percent) over the drawer, and the
        // others are fully transparent so a recycled row loses the tint.
        view.setBackgroundColor(item.highlighted ? 0x33ffffff : 0x00000000);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are passed as arg1 and arg2, so the handler looks the entry up again
                // through getNaviItem.
                handler.obtainMessage(item.clickListener != null ? 104 : 102, groupPosition, childPosition).sendToTarget();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item.getPath() == null) {
                    // Returning false leaves the long press unhandled.
                    return false;
                }
                handler.obtainMessage(101, groupPosition, childPosition).sendToTarget();
                return true;
            }
        });
        return view;
    }

    private TextView row(View convertView, int heightDp, int textSp) {
        // Every group and child row is a bare TextView, so any recycled TextView can be reused and
        // all its layout values are set again below.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Heights are given in dp and turned into pixels; for example, a 40dp group row at density
        // 3.0 is 120 pixels tall.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (heightDp * density)));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        view.setCompoundDrawablePadding((int) (16 * density));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        view.setTextColor(ThemeManager.getInstance().getColor2(R.color.left_navi_txt_color_bcc));
        return view;
    }
}
