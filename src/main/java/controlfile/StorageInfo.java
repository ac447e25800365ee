package controlfile;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.netfs.CloudDriveHost;
import com.manager.explorer.pop.netfs.NetFileInfo;
import com.manager.explorer.pop.netfs.NetFsException;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FilePath;
import com.velvatra.exfile.explorer.exmanager.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's cloud back end and storage space. Sign-in codes and credentials of cloud drives are
 * traded for accounts at the app's server, whose address is the "server_url" setting in the
 * "cloud" preferences; with no address set nothing can be signed in and the calls return null.
 * The files of a saved net disk are read from and written to the drive's storage service
 * (CloudDriveHost).
 */
public class StorageInfo {
    private static final String PREFS = "cloud";
    private static final String KEY_SERVER_URL = "server_url";
    private static final int TIMEOUT_MS = 15000;

    /**
     * The server's address, or null when none is set.
     */
    public static String getServerUrl() {
        Context app = FileExplorerApplication.getInstance();
        if (app == null) {
            return null;
        }
        String url = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Posts the parameters as JSON to the server's operation and returns its JSON answer, or null
     * when no server is set, it cannot be reached or it answers with an error.
     */
    public static JSONObject call(String operation, Map<String, String> params) {
        String server = getServerUrl();
        if (server == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
            conn = (HttpURLConnection) new URL(server + "/" + operation).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String callForString(String operation, Map<String, String> params, String field) {
        JSONObject answer = call(operation, params);
        if (answer == null) {
            return null;
        }
        String value = answer.optString(field, null);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Trades the sign-in code of a cloud drive of this type for the account the app keeps for it;
     * null when that fails.
     */
    public static String authorize(String type, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("code", code);
        return callForString("authorize", params, "account");
    }

    /**
     * The root folder of the account userInfo on a cloud drive of this type; null when unknown.
     */
    public static String findStorageRoot(String type, String userInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("user_info", userInfo);
        return callForString("storage_root", params, "root");
    }

    /**
     * The account the server keeps for this install on a cloud drive of this type, as name/value
     * pairs; null when there is none.
     */
    public static Map<String, String> loadAccount(String loginId, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_id", loginId);
        params.put("type", type);
        return toMap(call("account", params));
    }

    /**
     * As loadAccount, completing a registration the server asked for with its token.
     */
    public static Map<String, String> loadAccountWithToken(String loginId, String token, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_id", loginId);
        params.put("token", token);
        params.put("type", type);
        return toMap(call("account", params));
    }

    private static Map<String, String> toMap(JSONObject answer) {
        if (answer == null || answer.length() == 0) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = answer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, answer.optString(key));
        }
        return map;
    }

    /**
     * The account of the saved net disk that path is on: its drive type, account and the path on
     * the drive ("/" for its root).
     */
    private static String[] getDrive(String path) throws NetFsException {
        String root = PathUtils.getMountPath(path);
        if (!AppSettings.getInstance().getNetDisks().contains(root)) {
            throw new NetFsException("no such net disk: " + PathUtils.removeCredentials(root));
        }
        return new String[]{PathUtils.getScheme(path), PathUtils.getUsername(path),
                PathUtils.getPathAfterHost(path, 1)};
    }

    /**
     * The entries of the net-disk folder at path; null when there is no folder there.
     */
    public static List<NetFileInfo> listFiles(String path) throws NetFsException {
        String[] drive = getDrive(path);
        File[] files = CloudDriveHost.list(drive[0], drive[1], drive[2]);
        if (files == null) {
            return null;
        }
        String folder = path.endsWith("/") ? path : path + "/";
        List<NetFileInfo> result = new ArrayList<NetFileInfo>();
        for (File f : files) {
            result.add(new NetFileInfo(folder + f.getName(), f.getName(), f.isDirectory(),
                    f.isDirectory() ? 0 : f.length(), f.lastModified()));
        }
        return result;
    }

    /**
     * The net-disk entry at path, or null when nothing is there.
     */
    public static NetFileInfo getFileInfo(String path) throws NetFsException {
        String[] drive = getDrive(path);
        File f = CloudDriveHost.find(drive[0], drive[1], drive[2]);
        if (f == null) {
            return null;
        }
        String name = "/".equals(drive[2]) ? drive[1] : f.getName();
        return new NetFileInfo(path, name, f.isDirectory(), f.isDirectory() ? 0 : f.length(), f.lastModified());
    }

    public static boolean exists(String path) throws NetFsException {
        return getFileInfo(path) != null;
    }

    /**
     * The net disk's space: {total, free} bytes.
     */
    public static long[] getQuota(String path) throws NetFsException {
        String[] drive = getDrive(path);
        long[] quota = CloudDriveHost.getQuota(drive[0], drive[1]);
        return new long[]{quota[0], quota[0] - quota[1]};
    }

    /**
     * The entry at a net-disk path: a bare cloud root ("gdrive://") is the folder of the saved
     * net disks; null when nothing is there.
     */
    public static FileItem getFileItem(String path) throws NetFsException {
        if (PathUtils.isRootPath(path)) {
            FilePath root = new FilePath(path);
            root.setName(FileExplorerApplication.getInstance().getString(R.string.cloud_drives));
            root.setFileMode(FileMode.DIRECTORY);
            return root;
        }
        NetFileInfo info = getFileInfo(path);
        return info == null ? null : new NetFileItem(info);
    }

    /**
     * The entries of a net-disk folder; a bare cloud root lists the saved net disks, each under
     * its account's name. Null when there is no folder there.
     */
    public static List<FileItem> listFileItems(String path) throws NetFsException {
        List<FileItem> items = new ArrayList<FileItem>();
        if (PathUtils.isRootPath(path)) {
            for (String disk : AppSettings.getInstance().getNetDisks()) {
                FilePath drive = new FilePath(disk);
                drive.setName(PathUtils.getUsername(disk));
                drive.setFileMode(FileMode.DIRECTORY);
                items.add(drive);
            }
            return items;
        }
        List<NetFileInfo> infos = listFiles(path);
        if (infos == null) {
            return null;
        }
        for (NetFileInfo info : infos) {
            items.add(new NetFileItem(info));
        }
        return items;
    }

    /**
     * Reads the net-disk file at path.
     */
    public static InputStream openInputStream(String path) throws NetFsException {
        String[] drive = getDrive(path);
        File f = CloudDriveHost.find(drive[0], drive[1], drive[2]);
        if (f == null || f.isDirectory()) {
            throw new NetFsException("not a file: " + PathUtils.removeCredentials(path));
        }
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            throw new NetFsException(e.getMessage());
        }
    }

    /**
     * Makes the net-disk folder at path with the folders above it; true when it is there.
     */
    public static boolean mkdirs(String path) throws NetFsException {
        String[] drive = getDrive(path);
        return CloudDriveHost.mkdirs(drive[0], drive[1], drive[2]);
    }

    /**
     * Writes the net-disk file at path, replacing what is there; its folder must exist.
     */
    public static OutputStream openOutputStream(String path) throws NetFsException {
        String[] drive = getDrive(path);
        try {
            return CloudDriveHost.openOutputStream(drive[0], drive[1], drive[2]);
        } catch (IOException e) {
            throw new NetFsException(e.getMessage());
        }
    }

    /**
     * Total and used bytes of the volume holding path, or null when it cannot be read.
     */
    public static long[] getSpaceInfo(String path) {
        try {
            if (path == null || !new File(path).exists()) {
                return null;
            }
            StatFs stat = new StatFs(path);
            long total = stat.getTotalBytes();
            long available = stat.getAvailableBytes();
            return new long[]{total, total - available};
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * The space of a backup target: total and used bytes.
     */
    public static class SpaceInfo {
        private final long totalSize;
        private final long usedSize;

        public SpaceInfo(long totalSize, long usedSize) {
            this.totalSize = totalSize;
            this.usedSize = usedSize;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getUsedSize() {
            return usedSize;
        }
    }

    public interface SpaceCallback {
        /**
         * The space found, or null when it could not be read.
         */
        void onResult(SpaceInfo info);
    }

    /**
     * Reads the space of the net disk or local volume holding path and hands it to the callback;
     * in the background (on a thread of its own) when background is true, else at once.
     */
    public static void queryStorage(Context context, final String path, final SpaceCallback callback, boolean background) {
        Runnable query = new Runnable() {
            @Override
            public void run() {
                SpaceInfo info = null;
                if (path != null) {
                    try {
                        if (PathUtils.isCloudPath(path)) {
                            long[] quota = getQuota(path);
                            info = new SpaceInfo(quota[0], quota[0] - quota[1]);
                        } else {
                            long[] sizes = getSpaceInfo(path);
                            info = sizes == null ? null : new SpaceInfo(sizes[0], sizes[1]);
                        }
                    } catch (NetFsException e) {
                        info = null;
                    }
                }
                callback.onResult(info);
            }
        };
        if (background) {
            new Thread(query, "storage-space").start();
        } else {
            query.run();
        }
    }
}
