package com.manager.explorer.pop.app.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the recent files list: the new files of one folder on one day, newest first.
 * type is the row's view type: the files' category (1 pictures and 3 videos show as a grid when
 * the grid setting is on, 2 music, 4 documents, 5 archives, 6 apps), 50 for other or mixed local
 * files, 51 and 52 for files on the network.
 */
public class LogEntry {

    public interface EntryClickListener {
        void onEntryClick(LogEntry entry, boolean opened);
    }

    public interface CheckListener {
        void onCheckChanged(LogChild child, boolean checked);
    }

    public int type;
    /**
     * The folder the files landed in.
     */
    public String path;
    /**
     * Name shown for the folder; the folder's own name when empty.
     */
    public String title;
    /**
     * Time label of the entry, such as "14:05" or a date.
     */
    public String time;
    public long newestTime;
    public List<Object> children = new ArrayList<Object>();

    public boolean showTime;
    public boolean showBottomPadding;
    public boolean showNewBadge;
    public boolean highlighted;
    public boolean selected;
    public boolean needsRefresh = true;

    public EntryClickListener clickListener;
    public CheckListener checkListener;

    public String getTitle(Context context) {
        if (title != null && title.length() > 0) {
            return title;
        }
        int slash = path == null ? -1 : path.lastIndexOf('/');
        return slash >= 0 && slash < path.length() - 1 ? path.substring(slash + 1) : path;
    }
}
