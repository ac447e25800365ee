/*
 * Starts a LAN scan through ControlFileManager and updates progress from messages instead of doing
 * the scanning itself.
 */
package controlfile;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;

public class LanScanTask extends DownloadTask {
    @Override
    public void onMessage(int msgId, Object... params) {
        switch (msgId) {
            case 1:
                // adds to the processed count
                progress.doneCount += (Long) params[0];
                progress.message = (String) params[1];
                publishProgress(progress);
                break;
            case 2:
                // adds to the processed size
                progress.doneSize += (Long) params[0];
                progress.message = (String) params[1];
                publishProgress(progress);
                break;
            default:
                super.onMessage(msgId, params);
                break;
        }
    }

    @Override
    public boolean execute() {
        // The total count is set to -1 rather than a known figure, and execute returns true as
        // soon as the scan is started.
        progress.totalCount = -1L;
        progress.message = FileExplorerApplication.getInstance().getString(R.string.lan_scan_running);
        publishProgress(progress);
        ControlFileManager.getInstance().startLanScan();
        return true;
    }

    @Override
    public boolean canStop() {
        return false;
    }
}
