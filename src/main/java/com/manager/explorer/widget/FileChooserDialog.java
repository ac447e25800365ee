/*
 * The constructor inflates the layout, picks the starting folder and its top limit, then starts a
 * load. load lists the folder on a background thread, sorts it and posts the result to the main
 * thread, where loadSerial lets only the newest listing reach entries. onEntryClick turns a tap or
 * long press into going up, opening a folder through open (which reloads), calling the file
 * listener, or toggling the selected map. EntryAdapter reads entries and hasParent on every call,
 * so a ".." row shifts each entry down by one position.
 */
package com.manager.explorer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.IconLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog to pick files or a folder. It lists a folder (folders first, by name) with ".." on top
 * to go up; a tap opens a folder. Where files are shown, a tap ticks or unticks a file and a long
 * press a folder (when folders can be picked), several at once (getSelectedItems). The folder
 * shown is the choice of a caller that picks a folder (getCurrentDirectory). rootMode lets the
 * user go up beyond the storage volume to "/"; without it the volume's root is the top.
 */
public class FileChooserDialog extends BaseDialog {
    private static final String PARENT = "..";

    private final FileFilter2 filter;
    private final boolean rootMode;
    private final boolean showFiles;
    private final TextView pathView;
    private final ListView listView;
    private final EntryAdapter adapter = new EntryAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by path, so ticking the same entry again removes it; insertion order gives
     * getSelectedItems its tick order. load never clears it, so ticks made in one folder remain
     * after moving to another.
     */
    private final Map<String, FileItem> selected = new LinkedHashMap<String, FileItem>();
    /**
     * The folder with no ".." row: "/" in rootMode or when no storage root is found for the start
     * folder, else that root.
     */
    private String topPath;
    private FileItem currentDir;
    private List<FileItem> entries = new ArrayList<FileItem>();
    /**
     * Raised by each load; a background result whose serial no longer matches is dropped.
     */
    private int loadSerial;
    private OnFileSelectedListener fileSelectedListener;

    /**
     * Runs when a file is tapped, in place of ticking it.
     */
    public interface OnFileSelectedListener {
        void onFileSelected(FileItem item);
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.fileSelectedListener = listener;
    }

    public FileChooserDialog(Context context, String path, FileFilter2 filter, boolean rootMode) {
        this(context, path, filter, rootMode, true);
    }

    /**
     * showFiles false lists folders only, for picking a folder.
     */
    public FileChooserDialog(Context context, String path, FileFilter2 filter, boolean rootMode, boolean showFiles) {
        super(context);
        this.filter = filter;
        this.rootMode = rootMode;
        this.showFiles = showFiles;
        View content = ThemedLayoutInflater.wrap(context).inflate(R.layout.file_chooser_dialog, null);
        pathView = (TextView) content.findViewById(R.id.file_chooser_path);
        listView = (ListView) content.findViewById(R.id.file_chooser_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position, false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onEntryClick(position, true);
            }
        });
        setContentView(content);
        currentDir = FileSystem.getFileItem(path);
        // A null or non-folder start path falls back to the clipboard's current path; if that too
        // gives null, currentDir stays null and load does nothing.
        if (currentDir == null || !currentDir.getFileType().isDirectory()) {
            currentDir = FileSystem.getFileItem(ClipboardHolder.getCurrentPath());
        }
        String root = currentDir == null ? null : PathUtils.getStorageRoot(currentDir.getPath());
        topPath = rootMode || root == null ? "/" : root;
        load();
    }

    /**
     * Whether folders can be ticked (with a long press) besides being opened.
     */
    protected boolean isFolderSelectable() {
        return true;
    }

    /**
     * The ticked files and folders, in the order they were ticked.
     */
    public List<FileItem> getSelectedItems() {
        return new ArrayList<FileItem>(selected.values());
    }

    /**
     * The folder the dialog shows.
     */
    public FileItem getCurrentDirectory() {
        return currentDir;
    }

    /**
     * Shows the dialog; reload lists the folder again first.
     */
    public void show(boolean reload) {
        if (reload) {
            load();
        }
        show();
    }

    public void close() {
        dismiss();
    }

    private boolean onEntryClick(int position, boolean longPress) {
        // Position 0 is ".." only while hasParent holds; a long press on it is consumed but does
        // nothing.
        if (position == 0 && hasParent()) {
            if (!longPress) {
                open(FileSystem.getFileItem(PathUtils.getParentPath(currentDir.getPath())));
            }
            return true;
        }
        // With ".." shown, getItem shifts by one, so position 3 is entries.get(2).
        FileItem item = (FileItem) adapter.getItem(position);
        boolean folder = item.getFileType().isDirectory();
        if (folder && !longPress) {
            open(item);
            return true;
        }
        // A listener takes plain taps on files; without one, the tap falls through to ticking.
        if (!folder && !longPress && fileSelectedListener != null) {
            fileSelectedListener.onFileSelected(item);
            return true;
        }
        // Returning false leaves a long press unhandled by the list; in folders-only mode nothing
        // is ever ticked.
        if (!showFiles || (folder && !isFolderSelectable())) {
            return false;
        }
        // remove returning null means the entry was not ticked, so it is added; otherwise the
        // removal itself unticks it.
        if (selected.remove(item.getPath()) == null) {
            selected.put(item.getPath(), item);
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    private void open(FileItem folder) {
        // A parent that getFileItem could not give, or that is not a folder, leaves the shown
        // folder unchanged.
        if (folder == null || !folder.getFileType().isDirectory()) {
            return;
        }
        currentDir = folder;
        load();
    }

    private boolean hasParent() {
        // Stops at the top folder: with topPath "/storage/x" and that same folder shown, there is
        // no ".." row; a path whose parent is null has none either.
        return currentDir != null && !PathUtils.isSamePath(currentDir.getPath(), topPath)
                && PathUtils.getParentPath(currentDir.getPath()) != null;
    }

    /**
     * Lists the folder shown off the UI thread; the newest listing wins.
     */
    private void load() {
        if (currentDir == null) {
            return;
        }
        final FileItem folder = currentDir;
        // The serial is captured before the thread starts so both posted callbacks compare against
        // this load's number.
        final int serial = ++loadSerial;
        pathView.setText(folder.getPath());
        // Empties the rows at once so the previous folder is not shown while the new listing runs.
        entries = new ArrayList<FileItem>();
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> list = new ArrayList<FileItem>();
                try {
                    for (FileItem item : FileSystem.getInstance(getContext()).listFiles(folder, true, filter)) {
                        // The filter is applied by listFiles; in folders-only mode files are then
                        // dropped here.
                        if (showFiles || item.getFileType().isDirectory()) {
                            list.add(item);
                        }
                    }
                } catch (final FileSystemException e) {
                    // On failure, what was collected before the exception is still sorted and
                    // posted; the toast shows the message, or the folder path without one, and
                    // only if no newer load has begun.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (serial == loadSerial) {
                                Toast.makeText(getContext(), e.getMessage() != null ? e.getMessage() : folder.getPath(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Sorted off the main thread: folders before files, then by name without regard to
                // case.
                Collections.sort(list, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        boolean da = a.getFileType().isDirectory();
                        boolean db = b.getFileType().isDirectory();
                        if (da != db) {
                            return da ? -1 : 1;
                        }
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
                final List<FileItem> result = list;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results for a folder the user has already left are discarded here.
                        if (serial == loadSerial) {
                            entries = result;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The rows: ".." when the folder has a parent the user may open, then the entries.
     */
    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra row for ".." when the folder has a parent.
            return entries.size() + (hasParent() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // null marks the ".." row, which getView draws as a folder icon named "..".
            return hasParent() ? (position == 0 ? null : entries.get(position - 1)) : entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : ThemedLayoutInflater.wrap(getContext()).inflate(R.layout.file_list_item, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView info = (TextView) view.findViewById(R.id.info);
            CheckBox check = (CheckBox) view.findViewById(R.id.checkbox);
            FileItem item = (FileItem) getItem(position);
            info.setVisibility(View.GONE);
            if (item == null) {
                name.setText(PARENT);
                icon.setImageDrawable(IconLoader.getIcon(FileMode.FOLDER.getKey()));
                check.setVisibility(View.GONE);
                return view;
            }
            name.setText(item.getName());
            icon.setImageDrawable(IconLoader.getIcon(item.getFileType().getKey()));
            boolean folder = item.getFileType().isDirectory();
            // Shows a checkbox exactly where onEntryClick would tick: when files are listed and,
            // for a folder, only if folders are selectable.
            boolean selectable = showFiles && (!folder || isFolderSelectable());
            check.setVisibility(selectable ? View.VISIBLE : View.GONE);
            check.setChecked(selected.containsKey(item.getPath()));
            return view;
        }
    }
}
