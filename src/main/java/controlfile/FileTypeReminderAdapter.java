package controlfile;

import android.content.Context;

import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;

import java.util.List;

/**
 * The file types a new-file reminder can be raised for, checked as the log's type filter chose
 * them.
 */
public class FileTypeReminderAdapter extends FileTypeAdapter {

    public FileTypeReminderAdapter(Context context, List<LogChooseFileTypeItem> items) {
        super(context, items, null);
    }
}
