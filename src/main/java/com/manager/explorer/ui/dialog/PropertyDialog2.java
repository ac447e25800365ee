package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.BackupSettings;
import controlfile.DownloadListener;
import controlfile.DownloadTask;
import controlfile.FolderSizeTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content of the properties dialog for one entry or several: name, location, type, size,
 * what the folders hold and when it changed. Sizes and counts are gathered by a FolderSizeTask in
 * the background and shown as they grow.
 */
public class PropertyDialog2 {
    protected final Context context;
    /**
     * The entry shown; the first of them when there are several.
     */
    public FileItem fileItem;
    protected final List<FileItem> items;
    /**
     * The dialog the content is shown in, set by whoever builds it.
     */
    public BaseDialog dialog;
    protected final boolean showAsOverlay;

    private View contentView;
    private FolderSizeTask sizeTask;
    private boolean ownTask;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean updatePosted;

    private final BackupSettings progressListener = new BackupSettings() {
        @Override
        public void onProgress(DownloadTask task, BackupSettings.ProgressInfo info) {
            postUpdate();
        }
    };

    private final DownloadListener doneListener = new DownloadListener() {
        @Override
        public void onPostTask(DownloadTask task, boolean success) {
            postUpdate();
        }
    };

    public PropertyDialog2(Context context, FileItem item) {
        this(context, item, false);
    }

    public PropertyDialog2(Context context, FileItem item, boolean showAsOverlay) {
        this(context, single(item), showAsOverlay);
    }

    protected PropertyDialog2(Context context, List<FileItem> items, boolean showAsOverlay) {
        this.context = context;
        this.items = new ArrayList<FileItem>(items);
        this.fileItem = this.items.isEmpty() ? null : this.items.get(0);
        this.showAsOverlay = showAsOverlay;
    }

    private static List<FileItem> single(FileItem item) {
        List<FileItem> list = new ArrayList<FileItem>();
        list.add(item);
        return list;
    }

    /**
     * A size count already under way for these entries, shown instead of starting one; null
     * starts one when the content is first built.
     */
    public void setCallback(FolderSizeTask task) {
        if (task != null) {
            sizeTask = task;
            ownTask = false;
        }
    }

    /**
     * The content, built on the first call, which also starts counting.
     */
    public View getContentView() {
        if (contentView != null) {
            return contentView;
        }
        LayoutInflater inflater = showAsOverlay ? LayoutInflater.from(context) : ThemedLayoutInflater.wrap(context);
        contentView = inflater.inflate(R.layout.property_dialog, null);
        View analyse = contentView.findViewById(R.id.usage_analyse_row);
        analyse.setVisibility(isUsageAnalyseAllowed() ? View.VISIBLE : View.GONE);
        analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisCtrl.getInstance().analyze(fileItem.getPath(), (AnalysisListener) null, "property");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        if (sizeTask == null) {
            sizeTask = new FolderSizeTask(items, FileSystem.getInstance(context));
            ownTask = true;
        }
        sizeTask.addListener(progressListener);
        sizeTask.addListener(doneListener);
        if (ownTask) {
            sizeTask.start();
        }
        updateViews();
        return contentView;
    }

    /**
     * The storage use of a single local folder can be analysed from the dialog.
     */
    public boolean isUsageAnalyseAllowed() {
        return items.size() == 1 && fileItem != null && fileItem.getFileType().isDirectory()
                && PathUtils.isLocalPath(fileItem.getPath()) && !PathUtils.isTrashPath(fileItem.getPath());
    }

    /**
     * Stops the count this content started and lets go of the task.
     */
    public void release() {
        if (sizeTask != null) {
            sizeTask.removeListener(progressListener);
            sizeTask.removeListener(doneListener);
            if (ownTask && sizeTask.isRunning()) {
                sizeTask.cancel();
            }
        }
    }

    private void postUpdate() {
        synchronized (handler) {
            if (updatePosted) {
                return;
            }
            updatePosted = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (handler) {
                    updatePosted = false;
                }
                updateViews();
            }
        });
    }

    /**
     * Shows the entries' details and the counts gathered so far.
     */
    protected void updateViews() {
        if (contentView == null || fileItem == null) {
            return;
        }
        boolean one = items.size() == 1;
        String path = fileItem.getPath();
        setText(R.id.property_name, one ? fileItem.getName()
                : context.getString(R.string.property_items, items.size()));
        setText(R.id.property_path, one ? path : PathUtils.getParentPath(path));
        setText(R.id.property_type, one ? getTypeName(fileItem) : null);
        setText(R.id.property_modified, one ? AppSettings.getInstance().getDateFormat().format(new Date(fileItem.getLastModified())) : null);

        FolderSizeTask.FileNode totals = sizeTask == null ? null : sizeTask.getTotals();
        long size = totals == null ? 0 : totals.size;
        setText(R.id.property_size_value, context.getString(R.string.property_size_value,
                FileSizeFormatter.formatSize(size), NumberFormat.getInstance().format(size)));
        boolean folders = !one || fileItem.getFileType().isDirectory();
        if (folders && totals != null) {
            // A folder counts itself in dirCount; only what it holds is shown for one folder.
            int dirs = one ? Math.max(totals.dirCount - 1, 0) : totals.dirCount;
            setText(R.id.property_contains, context.getString(R.string.property_contains_value, totals.itemCount, dirs));
        } else {
            setText(R.id.property_contains, null);
        }
    }

    private String getTypeName(FileItem item) {
        if (item.getFileType().isDirectory()) {
            return context.getString(R.string.property_type_folder);
        }
        String name = item.getName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null ? mime : context.getString(R.string.property_type_file);
    }

    /**
     * Fills a value; null hides its row.
     */
    private void setText(int id, String text) {
        TextView view = (TextView) contentView.findViewById(id);
        ((View) view.getParent()).setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }
}
