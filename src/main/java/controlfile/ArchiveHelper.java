package controlfile;

import android.content.Context;

import com.manager.explorer.pop.ThemeVersion;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;

/**
 * Cleans up after archives opened from a page: the entries extracted to open them lie in the
 * archive temp folder until no window shows an archive any more.
 */
public class ArchiveHelper {

    /**
     * A page of the window context is closing: empties the archive temp folder, unless the main
     * window still shows an archive.
     */
    public static void release(Context context) {
        if (context instanceof FileExplorerActivity) {
            TabManager tabs = ((FileExplorerActivity) context).getTabManager();
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                if (tabs.getTab(i).getPage() instanceof ArchiveFileGridViewWrapper) {
                    return;
                }
            }
        }
        File dir = FileSizeFormatter.getFile(ThemeVersion.TEMP_DIR);
        if (dir.isDirectory()) {
            FileSizeFormatter.clearDirectory(dir);
        }
    }
}
