/*
 * Runs one download through the net disk, in one of two modes chosen by which constructor made it.
 * With an address, execute asks the server ("pcs_offline_download") to fetch it into the user's
 * space. Without one, it asks the server for a link to the net-disk file ("pcs_file_url") and
 * streams that link into the download folder, publishing progress per chunk. Every server answer
 * goes through accepted, which records the failure code through onMessage. Each task registers
 * itself with TaskManager as soon as it is constructed.
 */
package controlfile;

import android.net.Uri;
import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileMode;
import com.manager.fs.FileSystem;
import com.manager.fs.impl.pcs.PcsFile;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A download through the net disk (PCS), signed in with the session token. Given an address, the
 * net disk fetches it into the user's space (an offline download); given a net-disk file, the file
 * is downloaded to the device's download folder. On success item's path is where the file now is.
 * Failures end with the net disk's error code (such as 36013, too many tasks) or 5.
 */
public class PcsDownloadTask extends DownloadTask {
    /**
     * Applied separately to connecting and to each read, 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30000;

    public PcsFile item;
    /**
     * Set once the task's outcome has been shown to the user.
     */
    public boolean handled = false;

    private final String token;
    private final String url;

    /**
     * Has the net disk fetch the address.
     */
    public PcsDownloadTask(FileSystem fileSystem, String token, String url) {
        this.token = token;
        this.url = url;
        String path = url == null ? null : Uri.parse(url).getPath();
        String name = path == null ? "" : PathUtils.getFileName(path);
        this.item = new PcsFile("pcs://" + name, name, FileMode.FILE, 0, 0);
        putInfo("title", name);
        // Registered with TaskManager here, before execute has run.
        TaskManager.getInstance().addTask(this);
    }

    /**
     * Downloads the net-disk file to the device.
     */
    public PcsDownloadTask(FileSystem fileSystem, String token, PcsFile entry) {
        this.token = token;
        this.url = null;
        this.item = entry;
        putInfo("title", entry.getName());
        TaskManager.getInstance().addTask(this);
    }

    @Override
    public boolean execute() {
        // A non-null address picks the offline download; only the entry constructor leaves the
        // address null.
        return url != null ? fetchIntoNetDisk() : downloadToDevice();
    }

    private boolean fetchIntoNetDisk() {
        // An empty address reports 36001 and asks the server nothing.
        if (TextUtils.isEmpty(url)) {
            onMessage(36001, (Object) null);
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token == null ? "" : token);
        params.put("url", url);
        JSONObject answer = StorageInfo.call("pcs_offline_download", params);
        if (!accepted(answer)) {
            return false;
        }
        String path = answer.optString("path", null);
        if (path != null) {
            item.setPath(path);
        }
        return true;
    }

    private boolean downloadToDevice() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token == null ? "" : token);
        params.put("path", item.getPath());
        JSONObject answer = StorageInfo.call("pcs_file_url", params);
        if (!accepted(answer)) {
            return false;
        }
        // A successful answer without a link reports 3, the same code as a 404 from the link
        // itself.
        String link = answer.optString("url", null);
        if (link == null) {
            onMessage(3, (Object) null);
            return false;
        }
        File dir = new File(AppSettings.getInstance().getDownloadPath());
        // The download folder is made when missing; failing to make it reports 6.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            onMessage(6, (Object) null);
            return false;
        }
        // FileOutputStream truncates an existing file of the same name in that folder.
        File target = new File(dir, item.getName());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status outside 200 to 299 fails. For example, 503 / 100 = 5 reports 5, and 404
            // reports 3.
            if (conn.getResponseCode() / 100 != 2) {
                onMessage(conn.getResponseCode() == 404 ? 3 : 5, (Object) null);
                return false;
            }
            // getContentLength gives -1 when the server sends no length, so the total can be
            // negative.
            progress.totalSize = conn.getContentLength();
            progress.doneSize = 0;
            progress.currentPath = target.getAbsolutePath();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[16384];
                int n;
                // Reading stops at end of stream. Cancellation is checked before each chunk is
                // written, so a cancelled task writes nothing further.
                while ((n = in.read(buf)) > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buf, 0, n);
                    progress.doneSize += n;
                    publishProgress(progress);
                }
            } finally {
                out.close();
                in.close();
            }
            // Streams are already closed here, so a cancelled download's partial file can be
            // deleted; the task then reports no message.
            if (isCancelled()) {
                target.delete();
                return false;
            }
            item.setPath(target.getAbsolutePath());
            return true;
        } catch (java.net.SocketTimeoutException e) {
            target.delete();
            onMessage(4, (Object) null);
            return false;
        } catch (Exception e) {
            target.delete();
            onMessage(5, new TaskResult.TaskError(e.toString(), e));
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * False, with the failure recorded, when the server could not be asked or refused.
     */
    private boolean accepted(JSONObject answer) {
        if (answer == null) {
            onMessage(5, (Object) null);
            return false;
        }
        // A missing "code" counts as 0, which is success. Any other code is passed on as the
        // task's failure code, with the server's message attached when it sent one.
        int code = answer.optInt("code", 0);
        if (code != 0) {
            String message = answer.optString("message", null);
            onMessage(code, message == null ? null : new TaskResult.TaskError(message, null));
            return false;
        }
        return true;
    }
}
