package controlfile;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Watching for changes on storage through TaskManager: a Listener added there hears of each new
 * or rewritten file and asks its screen to refresh.
 */
public class TaskObserver {

    public abstract static class Listener implements ChangeListener {
        /** Something on storage changed: the screen loads its list again. */
        public abstract void onRefresh();

        /** The state of these files changed. */
        public abstract void onStatusChanged(Set<FileEntity> status);

        /** These files were found new or rewritten. */
        public abstract void onFilesChanged(List<FileEntity> results);

        @Override
        public void onFileCreated(FileEntity info) {
            onFilesChanged(Collections.singletonList(info));
            onRefresh();
        }

        @Override
        public void onFileModified(FileEntity info) {
            onStatusChanged(Collections.singleton(info));
            onRefresh();
        }
    }
}
