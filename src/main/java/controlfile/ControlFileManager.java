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
import java.util.concurrent.atomic.AtomicInteger;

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
    private final AtomicInteger stopCount = new AtomicInteger();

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
        final int stopsAtStart = stopCount.get();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ControlFile file : files) {
                    if (stopped || stopCount.get() != stopsAtStart) {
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
        stopCount.incrementAndGet();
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

    /**
     * Looks for SMB servers on the local network: each address of the Wi-Fi network's /24 is
     * tried on the SMB ports, and each one that answers is saved as an SMB server ("smb://host/")
     * unless a server on that host is saved already, so the LAN page lists it. The running task
     * (LanScanTask) gets message 1 (1, address) for each address tried. Returns the hosts that
     * answered; none without a Wi-Fi address.
     */
    public List<String> startLanScan() {
        final List<String> found = new CopyOnWriteArrayList<String>();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager)
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return found;
        }
        // the address is kept with its first byte lowest
        final String prefix = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + ".";
        final DownloadTask task = DownloadTask.getCurrent();
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(LAN_SCAN_THREADS);
        for (int i = 1; i < 255; i++) {
            final String host = prefix + i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    if (answersSmb(host)) {
                        found.add(host);
                    }
                    if (task != null) {
                        // the task adds up the count: one address at a time
                        synchronized (task) {
                            task.sendMessage(1, Long.valueOf(1), host);
                        }
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(LAN_SCAN_TIMEOUT * 254L, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<com.manager.fs.FileItem> saved = new ArrayList<com.manager.fs.FileItem>();
        com.manager.explorer.pop.NetworkLocationManager servers = com.manager.explorer.pop.NetworkLocationManager.getInstance();
        servers.loadServers(saved);
        for (String host : found) {
            boolean known = false;
            for (com.manager.fs.FileItem server : saved) {
                if (com.manager.explorer.util.PathUtils.isSmbPath(server.getPath())
                        && host.equals(com.manager.explorer.util.PathUtils.getHostKey(server.getPath()))) {
                    known = true;
                }
            }
            if (!known) {
                servers.addServer("smb://" + host + "/", host);
            }
        }
        return found;
    }

    private static final int LAN_SCAN_THREADS = 32;
    private static final int LAN_SCAN_TIMEOUT = 500;
    private static final int[] SMB_PORTS = {445, 139};

    private static boolean answersSmb(String host) {
        for (int port : SMB_PORTS) {
            java.net.Socket socket = new java.net.Socket();
            try {
                socket.connect(new java.net.InetSocketAddress(host, port), LAN_SCAN_TIMEOUT);
                return true;
            } catch (java.io.IOException e) {
                // nothing answers on this port
            } finally {
                try {
                    socket.close();
                } catch (java.io.IOException e) {
                    // already closed
                }
            }
        }
        return false;
    }

    private String getServerUrl() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null);
    }

    private SharedPreferences getPrefs(String accountId) {
        return context.getSharedPreferences(PREFS_NAME + "_" + accountId, Context.MODE_PRIVATE);
    }
}
