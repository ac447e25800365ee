/*
 * Starts a media scan through ScanNotifier with a waiting message and routes the scan's progress
 * messages into the shared progress object; the task cannot be stopped.
 */
package controlfile;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;

public class ScanTask extends DownloadTask {

    @Override
    public void onMessage(int what, Object... data) {
        // Message 1 adds data[0] to doneCount and message 2 adds it to doneSize, each also setting
        // the message text; data[0] must be a Long and data[1] a String, or the cast throws.
        switch (what) {
            case 1:
                progress.doneCount += (Long)(data[0]);
                progress.message = (String)data[1];
                publishProgress(progress);
                break;

            case 2:
                progress.doneSize += (Long)(data[0]);
                progress.message = (String)data[1];
                publishProgress(progress);
                break;

            default:
                super.onMessage(what, data);
        }
    }

    @Override
    public boolean execute() {
        progress.totalSize = -1L;

        progress.message = FileExplorerApplication.getInstance().getString(R.string.wait_toast_bt_scan);
        publishProgress(progress);

        ScanNotifier.scan(FileExplorerApplication.getInstance());
        return true;
    }

    @Override
    public boolean canStop() {
        return false;
    }
}
