/*
 * Presents a DownloadTask as a FileItem. The task is kept in a field and as the "task" extra; the
 * name comes from the "title" parameter; the path prefers a FileTask's own file path, falling back
 * to "target" and then to an empty string.
 */
package controlfile;

import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileItem;

class TaskFileEntry extends FileItem {
    private DownloadTask task = null;

    public TaskFileEntry(DownloadTask task) {
        this.task = task;
        setExtra("task", task);
    }

    @Override
    public String getName() {
        String name = this.task.getParams().optString("title");
        return name == null ? "" : name;
    }

    @Override
    public String getPath() {
        String filePath = null;
        if (task instanceof FileTask) {
            filePath = ((FileTask)task).getFilePath();
            if (StringUtils.isNotEmpty((CharSequence) filePath))
                return filePath;
        }
        filePath = this.task.getParams().optString("target");
        return StringUtils.isEmpty((CharSequence) filePath) ? "" : filePath;
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }
}
