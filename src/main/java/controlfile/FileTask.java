/*
 * Construction fixes the target path and registers the task with TaskManager; execute then picks
 * one of two routes by URL scheme: http and https go through HttpURLConnection, and any other
 * scheme goes through the FileSystem given at construction. Both routes fill the shared progress
 * object, write through copy, which honours pause and cancel per chunk, and end in finish, which
 * marks progress done and records size and end time. Failures are reported with RESULT_FAILED and
 * make execute return false.
 */
package controlfile;

import android.net.Uri;
import android.text.TextUtils;

import com.manager.fs.FileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a folder. The file takes its name from the URL's last segment; with
 * autoRename an existing file of that name is kept and the download gets a free name. A resumable
 * download continues a partial file with a range request. Progress goes to the progress
 * listeners.
 */
public class FileTask extends DownloadTask {
    public boolean showNotification;
    public boolean autoRename;

    private final String url;
    private final String targetDir;
    private final boolean resumable;
    /**
     * Not final: execute may replace it with a free name when autoRename finds the file already
     * there.
     */
    private String filePath;
    private final FileSystem fileSystem;

    public FileTask(FileSystem fileSystem, String url, String targetDir, boolean resumable, String mime) {
        this.fileSystem = fileSystem;
        this.pausable = true;
        this.url = url;
        this.targetDir = targetDir;
        this.resumable = resumable;
        // The first path, from targetDir and the URL's last segment; a URL with no last segment,
        // such as a bare host, gives "download".
        this.filePath = new File(targetDir, getFileName(url)).getAbsolutePath();
        putInfo("url", url);
        putInfo("mime", mime);
        putInfo("title", new File(filePath).getName());
        putInfo("target", filePath);
        TaskManager.getInstance().addTask(this);
    }

    private static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "download" : name;
    }

    /**
     * Where the download is written.
     */
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean execute() {
        File target = new File(filePath);
        // The rename runs before the resume check, so with autoRename an existing file is never
        // continued: the free name does not exist yet and done stays 0.
        if (autoRename && target.exists()) {
            target = freeName(target);
            filePath = target.getAbsolutePath();
        }
        // Bytes already on disk become the resume offset, only for a resumable task whose target
        // is a regular file.
        long done = resumable && target.isFile() ? target.length() : 0;
        putInfo("target", filePath);
        String scheme = Uri.parse(url).getScheme();
        // The prefix test lets both http and https through; a URL without a scheme also takes the
        // HTTP route.
        if (scheme != null && !scheme.toLowerCase().startsWith("http")) {
            return copyFromFileSystem(target, done);
        }
        HttpURLConnection conn = null;
        try {
            new File(targetDir).mkdirs();
            // Characters in the allowed set, % included, stay as they are so reserved characters
            // and existing escapes survive; others are percent-encoded, e.g. "a b.txt" becomes
            // "a%20b.txt".
            conn = (HttpURLConnection) new URL(Uri.encode(url, ":/?#[]@!$&'()*+,;=%")).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // Any other status ends the task with the code in the error.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                reportError(RESULT_FAILED, new TaskResult.TaskError("HTTP " + code, url));
                return false;
            }
            // A server that ignores the Range header answers 200 with the whole body, so the
            // offset is dropped and the file is written from its start.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLength();
            // Total is the offset plus what remains: resuming at 1000 with a Content-Length of
            // 4000 gives 5000; an unknown length gives -1.
            progress.totalSize = length < 0 ? -1 : done + length;
            progress.sizeKnown = length >= 0;
            progress.remote = true;
            progress.currentPath = filePath;
            progress.doneSize = done;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                if (!copy(in, out)) {
                    return false;
                }
            } finally {
                out.close();
                in.close();
            }
            return finish();
        } catch (IOException e) {
            reportError(RESULT_FAILED, new TaskResult.TaskError(e.toString(), e));
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * ftp, ftps and sftp addresses are read through the file system that serves them.
     */
    private boolean copyFromFileSystem(File target, long done) {
        try {
            com.manager.fs.FileEntry2 entry = fileSystem.getFileEntry(url);
            if (entry == null) {
                reportError(RESULT_FAILED, new TaskResult.TaskError("not found", url));
                return false;
            }
            // A local part at least as long as the remote file restarts from zero and, since
            // append is then false, is overwritten.
            if (done >= entry.size) {
                done = 0;
            }
            new File(targetDir).mkdirs();
            progress.totalSize = entry.size;
            progress.sizeKnown = true;
            progress.remote = true;
            progress.currentPath = filePath;
            progress.doneSize = done;
            InputStream in = fileSystem.openInputStream(url, done, null);
            OutputStream out;
            try {
                // If the output cannot be opened the input is closed here, as the finally below is
                // not yet in force.
                out = new FileOutputStream(target, done > 0);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                if (!copy(in, out)) {
                    return false;
                }
            } finally {
                out.close();
                in.close();
            }
            return finish();
        } catch (Exception e) {
            reportError(RESULT_FAILED, new TaskResult.TaskError(e.toString(), e));
            return false;
        }
    }

    /**
     * Copies until the end or a cancel (false), holding while the task is paused.
     */
    private boolean copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            waitWhilePaused();
            // Cancel is tested after the pause wait and before the write, so the chunk just read
            // is dropped when the task stops.
            if (isCancelled()) {
                return false;
            }
            out.write(buf, 0, n);
            // doneSize started at the resume offset, so it counts the whole file.
            progress.doneSize += n;
            publishProgress(progress);
        }
        return true;
    }

    private boolean finish() {
        progress.finished = true;
        putInfo("size", progress.doneSize);
        putInfo("end_time", System.currentTimeMillis());
        publishProgress(progress);
        return true;
    }

    /**
     * "name (1).ext", "name (2).ext" ... the first that does not exist yet.
     */
    private static File freeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot in the base: ".nomedia" gives ".nomedia (1)"; "a.tar.gz"
        // gives "a.tar (1).gz".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // No upper bound: numbers are tried from 1 until a name is free.
        for (int i = 1; ; i++) {
            File candidate = new File(file.getParentFile(), base + " (" + i + ")" + ext);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }
}
