package com.manager.explorer.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.IconLoader;
import controlfile.PageHost;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A window's page on one folder: lists its entries in the host's order, opens a folder when it is
 * tapped, and goes up to the parent. Listing runs off the UI thread; the callback gets the folder
 * once its entries show.
 */
public class ExplorerPage extends FeaturedGridViewWrapper<FileItem> {
    /**
     * Page type that lists one entry a row.
     */
    public static final int PAGE_TYPE_LIST = 7;

    /**
     * How the page is opened: its first path, and the list mode handed to the hidden-item filter.
     */
    public static class ExplorerOptions {
        public String path;
        public int mode;
        public boolean askMore;
    }

    protected final PageHost host;
    protected final ExplorerOptions options;
    protected FileItem current;
    protected List<FileItem> items = new ArrayList<FileItem>();
    private int pageType;
    private int loadSerial;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExplorerPage(Activity context, PageHost host, ExplorerOptions options) {
        super(context);
        this.host = host;
        this.options = options;
        setPageType(PAGE_TYPE_LIST);
        setItemFactory(new FileItemFactory());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                FileItem item = getItem(position);
                if (item != null && item.getFileType().isDirectory()) {
                    openPath(item.getPath(), null);
                }
            }
        });
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
        setColumnCount(pageType);
    }

    public int getPageType() {
        return pageType;
    }

    public void setCurrentItem(FileItem item) {
        this.current = item;
    }

    /**
     * The item the page shows once a path is opened; subclasses may turn it into another one and
     * make that current. Null keeps the current item.
     */
    public FileItem resolveItem() {
        return current;
    }

    public String getCurrentPath() {
        return current == null ? null : current.getPath();
    }

    public void openPath(String path, TypedMap args) {
        FileItem item = FileSystem.getFileItem(path);
        if (item == null || !item.getFileType().isDirectory()) {
            showEmptyTextResId(R.string.path_not_exist);
            return;
        }
        setCurrentItem(item);
        resolveItem();
        onItemSelected(current, args);
    }

    /**
     * Lists the folder; the newest request wins when several overlap.
     */
    protected void onItemSelected(final FileItem folder, TypedMap state) {
        final int serial = ++loadSerial;
        showProgressOnly();
        final PathFilter filter = new PathFilter(folder.getPath(), options.mode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> list;
                try {
                    list = FileSystem.getInstance(context).listFiles(folder, true, filter);
                    Collections.sort(list, host);
                } catch (FileSystemException e) {
                    list = null;
                }
                final List<FileItem> result = list;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != loadSerial) {
                            return;
                        }
                        showContent();
                        if (result == null) {
                            items = new ArrayList<FileItem>();
                            setItems(items);
                            showEmptyTextResId(R.string.path_not_exist);
                        } else {
                            items = result;
                            setItems(items);
                            showEmptyTextResId(R.string.folder_empty);
                        }
                        if (callback != null) {
                            callback.onResult(folder);
                        }
                    }
                });
            }
        }).start();
    }

    public void refreshList() {
        if (current != null) {
            onItemSelected(current, null);
        }
    }

    /**
     * Opens the parent folder and returns it; null at the top of a storage volume.
     */
    public FileItem navigateUp() {
        if (current == null || PathUtils.isRootLevel(current.getPath())) {
            return null;
        }
        String parent = PathUtils.getParentPath(current.getPath());
        FileItem item = parent == null ? null : FileSystem.getFileItem(parent);
        if (item == null) {
            return null;
        }
        openPath(parent, null);
        return item;
    }

    /**
     * Rows of icon, name, and size with date (date only for folders).
     */
    private class FileItemFactory implements ItemFactory {
        @Override
        public View createView() {
            return inflater.inflate(R.layout.file_list_item, recyclerView, false);
        }

        @Override
        public GridViewHolder createViewHolder(View view) {
            FileViewHolder holder = new FileViewHolder(view);
            holder.dragGrid = view;
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.infoView = (TextView) view.findViewById(R.id.info);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            return holder;
        }

        @Override
        public void bindView(GridViewHolder holder, int position) {
            FileItem item = getItem(position);
            FileViewHolder h = (FileViewHolder) holder;
            h.nameView.setText(item.getName());
            h.iconView.setImageDrawable(IconLoader.getIcon(item.getFileType().getKey()));
            DateFormat format = AppSettings.getInstance().getDateFormat();
            String date = format.format(new Date(item.getLastModified()));
            h.infoView.setText(item.getFileType().isDirectory() ? date
                    : FileSizeFormatter.formatSize(item.getSize()) + "  " + date);
            h.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            h.checkBox.setChecked(isSelected(position));
        }
    }

    static class FileViewHolder extends GridViewHolder {
        TextView infoView;

        FileViewHolder(View itemView) {
            super(itemView);
        }
    }
}
