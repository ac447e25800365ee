package controlfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.service.ServiceListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads control files to the sync server: each file is PUT to <server>/<account>/<name>. The
 * server address is the "server_url" setting of the "control_upload" preferences; the outcome of
 * each file is kept per account in the same preferences.
 */
public class ControlFileManager {
    public static final String PREFS_NAME = "control_upload";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String STATUS_UPLOADED = "uploaded";
    public static final String STATUS_FAILED = "failed";

    private static ControlFileManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ServiceListener> listeners = new CopyOnWriteArrayList<ServiceListener>();
    private volatile boolean stopped;

    private ControlFileManager(Context context) {
        this.context = context;
    }

    public static synchronized ControlFileManager getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new ControlFileManager(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public void registerListener(ServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * True when a server is set and every file can be read.
     */
    public boolean canUpload(ArrayList<ControlFile> files) {
        if (TextUtils.isEmpty(getServerUrl()) || files == null || files.isEmpty()) {
            return false;
        }
        for (ControlFile f : files) {
            File file = new File(f.getPath());
            if (!file.isFile() || !file.canRead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uploads the files one after the other off the UI thread. The listener and the registered
     * ones hear of each file when notifyEach is set, else once at the end.
     */
    public void upload(final String accountId, final ServiceListener listener, final ArrayList<ControlFile> files,
                       final boolean notifyEach) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ControlFile file : files) {
                    if (stopped) {
                        return;
                    }
                    boolean ok = put(accountId, file);
                    getPrefs(accountId).edit().putString(file.getName(), ok ? STATUS_UPLOADED : STATUS_FAILED).apply();
                    if (notifyEach) {
                        notifyStatus(listener, file, accountId);
                    }
                }
                if (!notifyEach) {
                    notifyStatus(listener, null, accountId);
                }
            }
        }).start();
    }

    /**
     * File name to outcome of the account's uploads so far.
     */
    public Map<String, String> getUploadStatus(String accountId) {
        Map<String, String> status = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : getPrefs(accountId).getAll().entrySet()) {
            status.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return status;
    }

    /**
     * Ends a running upload after the file in progress.
     */
    public void stop() {
        stopped = true;
    }

    private void notifyStatus(final ServiceListener listener, final ControlFile file, String accountId) {
        final Map<String, String> status = getUploadStatus(accountId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !listeners.contains(listener)) {
                    listener.onStatusUpdate(file, status);
                }
                for (ServiceListener l : listeners) {
                    l.onStatusUpdate(file, status);
                }
            }
        });
    }

    private boolean put(String accountId, ControlFile file) {
        String server = getServerUrl();
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            String url = server + (server.endsWith("/") ? "" : "/") + URLEncoder.encode(String.valueOf(accountId), "UTF-8")
                    + "/" + URLEncoder.encode(file.getName(), "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            in = new FileInputStream(file.getPath());
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String getServerUrl() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null);
    }

    private SharedPreferences getPrefs(String accountId) {
        return context.getSharedPreferences(PREFS_NAME + "_" + accountId, Context.MODE_PRIVATE);
    }
}
