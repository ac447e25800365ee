/*
 * Merges caller-supplied pinned entries and the HistoryManager singleton's history entries into
 * one list, with pinned rows first. The constructor loads the history store if needed, then
 * snapshots its entries, and notifyDataSetChanged takes a fresh snapshot before redrawing. getView
 * chooses one of three row styles: pinned entries with a themed icon and an optional storage-usage
 * suffix, type-2 entries with a bitmap and subtitle, and plain paths with an icon picked from the
 * path's kind. A click sends the entry's path to the PathClickListener, and pinned entries that
 * have a key and value are first reported to AppSettings.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.HistoryManager;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileMode;
import com.manager.fs.FileSystem;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.DensityUtil;
import controlfile.IconLoader;

public class HistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Snapshot from HistoryManager, replaced by loadHistoryItems; null counts as no history rows.
     */
    HistoryManager.HistoryEntry[] historyItems;
    /**
     * Set from outside; setting it does not refresh the list, so the caller has to call
     * notifyDataSetChanged.
     */
    HistoryManager.HistoryEntry[] pinnedItems;
    /**
     * Set through setPathClickListener; onItemClick passes each clicked path to it.
     */
    FileExplorerActivity.PathClickListener pathClickListener;
    private Context context;

    public HistoryAdapter(Context context, boolean isMain) {
        this.context = context;
        // Load failures are printed and ignored, and the adapter shows whatever getEntries then
        // returns.
        try {
            if(!HistoryManager.getInstance().isLoaded()) {
                HistoryManager.getInstance().load();
            }
        } catch (Exception e) { e.printStackTrace(); }
        loadHistoryItems();
    }

    public void setPinnedItems(HistoryManager.HistoryEntry[] pinnedItems) {
        this.pinnedItems = pinnedItems;
    }

    @Override
    public void notifyDataSetChanged() {
        // Entries are re-read before the base refresh so observers redraw from the new snapshot.
        loadHistoryItems();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Sum of both arrays, with null treated as empty: 2 pinned and 5 history entries give 7
        // rows.
        int count = 0;
        if(historyItems != null)
            count += historyItems.length;
        if(pinnedItems != null)
            count += pinnedItems.length;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are resolved through getHistoryEntry, not through getItem.
        return null;
    }

    // Pinned entries come first, followed by the history entries.
    private HistoryManager.HistoryEntry getHistoryEntry(int position) {
        // With 2 pinned entries, position 1 gives pinnedItems[1] and position 3 gives
        // historyItems[1]. The pinned flag is written onto the entry object so getView and
        // onItemClick can branch on it.
        try {
            int start = 0;
            if(pinnedItems != null) {
                if(position < pinnedItems.length) {
                    HistoryManager.HistoryEntry e = pinnedItems[position];
                    e.pinned = true;
                    return e;
                }
                start = pinnedItems.length;
            }
            if(historyItems != null) {
                HistoryManager.HistoryEntry e = historyItems[position - start];
                e.pinned = false;
                return e;
            }
            return null;
        } catch(Exception err) {
            // An index out of range ends here, and callers treat the null as a row with nothing to
            // show or do.
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = ThemedLayoutInflater.wrap(this.context).inflate(R.layout.item_listview_history, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.image_item_listview_history);
        TextView path = (TextView) convertView.findViewById(R.id.text_listview_history);
        TextView name = (TextView) convertView.findViewById(R.id.path_item_listview_history);

        HistoryManager.HistoryEntry entry = this.getHistoryEntry(position);
        // With no entry, the recycled view is returned without being updated.
        if(entry == null)
            return convertView;

        if(entry.pinned) {
            Drawable drawable = ThemeManager.getInstance().getDrawable2(entry.iconResId);
            img.setImageDrawable(drawable);
            String n = entry.path;
            name.setVisibility(View.GONE);
            path.setVisibility(View.VISIBLE);
            String p = entry.title;
            // The usage suffix appears only when the entry asks for it and the storage-usage
            // setting is on.
            if(entry.showSize && AppSettings.getInstance().isShowStorageUsage()) {
                String f = "%s/%s";
                // Escaping % in the title leaves the two %s as the only format specifiers: title
                // "Internal" becomes "Internal (%s/%s)".
                f = p.replace("%", "%%") + " (" + f + ")";
                long[] space = FileSizeFormatter.getBlockStats(entry.path);
                // The code treats space[0] as the block count, space[1] as the free block count
                // and space[2] as the block size: [1000, 400, 4096] gives 2,457,600 bytes used of
                // 4,096,000.
                long used = (space[0] - space[1]) * space[2];
                long total = space[0] * space[2];
                String usedStr = FileSizeFormatter.formatSize(used);
                String totalStr = FileSizeFormatter.formatSize(total);
                p = String.format(f, usedStr, totalStr);
            }
            path.setText(p);

        } else if (entry.type == 2){

            // A stored bitmap is preferred; otherwise the icon registered under a fixed numeric
            // key is used.
            if(entry.icon != null) {
                img.setImageBitmap(entry.icon);
            } else {
                String mimeType = String.valueOf(262194);
                Drawable drawable = IconLoader.getIcon(mimeType);
                img.setImageDrawable(drawable);
            }
            name.setText(entry.path);
            name.setVisibility(View.VISIBLE);
            // The name's bottom padding and the subtitle's top padding each add 2dp between the
            // two lines.
            name.setPadding(0, 0, 0, DensityUtil.dpToPx(context, 2.0F));
            convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);

            path.setText(entry.subtitle);
            path.setVisibility(View.VISIBLE);
            path.setPadding(0, DensityUtil.dpToPx(context, 2.0F), 0, 0);
        }  else {
            // Special paths take their icon from the file item the file system resolves for that
            // path.
            if (PathUtils.isSpecialPath(entry.path)){
                Drawable drawable = IconLoader.getFileIcon(FileSystem.getInstance(context).getFileItem(entry.path));
                img.setImageDrawable(drawable);
            } else {
                // A trailing slash marks a folder, which gets a special-folder or plain folder
                // icon.
                if(entry.path.endsWith("/")) {
                    String str = null;

                    if (PathUtils.isSpecialFolder(entry.path)){
                        str = FileMode.SPECIAL_FOLDER.getKey();
                    } else {
                        str = FileMode.FOLDER.getKey();
                    }

                    Drawable drawable = IconLoader.getIcon(str);
                    img.setImageDrawable(drawable);

                } else {
                    // Files take the icon keyed by their file type number, as a string.
                    String tip = String.valueOf(MimeUtils.getFileType(entry.path));
                    Drawable drawable = IconLoader.getIcon(tip);
                    img.setImageDrawable(drawable);
                }
            }

            // Paths under a known root are shown as root name, ":/" and the rest of the path; any
            // other path uses its display name.
            String root = PathUtils.getPathInRoot(entry.path);
            String p = root == null ? PathUtils.getPathDisplayName(entry.path) : PathUtils.getRootName(entry.path) + ":/" + root;
            if(PathUtils.needsDisplayConversion(p))
                p = PathUtils.toDisplayPath(p);

            name.setText(p);
            name.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);

            // Plain path rows use a single text line.
            path.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setPathClickListener(FileExplorerActivity.PathClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            HistoryManager.HistoryEntry entry = this.getHistoryEntry(position);
            if(entry != null) {
                // Pinned entries are reported with their position before the path is opened; every
                // non-null entry is opened with false as the flag.
                if(entry.pinned) {
                    if(entry.key != null && entry.value != null)
                        AppSettings.getInstance().onPinnedEntryClick(entry.key, entry.value, position);
                }
                pathClickListener.onPathClick(entry.path, false);
            }
        } catch(Exception e) {
            // Any failure during the click is printed, and the click is ignored.
            e.printStackTrace();
        }
    }

    private void loadHistoryItems() {
        // Only the history snapshot is replaced; pinned entries stay as the caller set them.
        historyItems = HistoryManager.getInstance().getEntries();
    }
}
