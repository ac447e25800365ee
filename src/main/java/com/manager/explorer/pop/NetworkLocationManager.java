package com.manager.explorer.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The network servers the user saved (SMB, FTP, SFTP, WebDAV...): their path with the login, the
 * name shown for them, extra attributes, and the location a server is mapped to. Kept in the
 * preferences "network_locations", one JSON entry per path.
 */
public class NetworkLocationManager {

    /** Kinds of server for findPassword. */
    public static final int TYPE_SMB = 1;
    public static final int TYPE_FTP = 2;

    private static final String PREFS = "network_locations";
    private static final String KEY_NAME = "name";
    private static final String KEY_ATTRS = "attrs";
    private static final String KEY_MAPPED = "mapped";
    private static final String KEY_ADDED = "added";

    private static NetworkLocationManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    /**
     * A saved server as a folder entry: its path and the name it is shown under.
     */
    public static class NetworkLocation extends FileItem {
        public NetworkLocation(String path, String name) {
            this.path = path;
            this.name = name;
            this.fileMode = FileMode.DIRECTORY;
        }
    }

    private NetworkLocationManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized NetworkLocationManager getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new NetworkLocationManager(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    private JSONObject getEntry(String path) {
        if (path == null) {
            return null;
        }
        String value = prefs.getString(path, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    private void putEntry(String path, JSONObject entry) {
        prefs.edit().putString(path, entry.toString()).apply();
    }

    public void addServer(String path, String name) {
        addServerWithAttributes(path, name, null);
    }

    /**
     * Saves the server; an entry already saved under the path is replaced.
     */
    public void addServerWithAttributes(String path, String name, JSONObject attributes) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put(KEY_NAME, TextUtils.isEmpty(name) ? PathUtils.getDisplayName(path) : name);
            if (attributes != null) {
                entry.put(KEY_ATTRS, attributes);
            }
            entry.put(KEY_ADDED, System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        putEntry(path, entry);
    }

    public void removeServer(String path) {
        if (path != null) {
            prefs.edit().remove(path).apply();
        }
    }

    /**
     * The name the server saved under the path is shown under, or null when none is saved there.
     */
    public String getServerName(String path) {
        JSONObject entry = getEntry(path);
        return entry == null ? null : entry.optString(KEY_NAME, null);
    }

    /**
     * The extra attributes saved with the server, or null.
     */
    public JSONObject getServerAttributes(String path) {
        JSONObject entry = getEntry(path);
        return entry == null ? null : entry.optJSONObject(KEY_ATTRS);
    }

    /**
     * The location the server is mapped to, or null when it is not mapped.
     */
    public String getMappedPath(String path) {
        JSONObject entry = getEntry(path);
        if (entry == null || !entry.has(KEY_MAPPED)) {
            return null;
        }
        return entry.optString(KEY_MAPPED, null);
    }

    public void setMappedPath(String path, String mappedPath) {
        JSONObject entry = getEntry(path);
        if (entry == null) {
            return;
        }
        try {
            entry.put(KEY_MAPPED, mappedPath);
        } catch (JSONException e) {
            return;
        }
        putEntry(path, entry);
    }

    /**
     * Adds the saved servers to the list, oldest first.
     */
    public void loadServers(List<FileItem> out) {
        final List<String> paths = new ArrayList<String>();
        final List<Long> added = new ArrayList<Long>();
        List<FileItem> items = new ArrayList<FileItem>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            JSONObject entry = getEntry(e.getKey());
            if (entry == null) {
                continue;
            }
            items.add(new NetworkLocation(e.getKey(), entry.optString(KEY_NAME, PathUtils.getDisplayName(e.getKey()))));
            paths.add(e.getKey());
            added.add(entry.optLong(KEY_ADDED, 0));
        }
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                long ta = added.get(paths.indexOf(a.getPath()));
                long tb = added.get(paths.indexOf(b.getPath()));
                return ta < tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        out.addAll(items);
    }

    /**
     * The password saved for the user on the host, looking only at servers of the given kind; def
     * when none is saved.
     */
    public String findPassword(String username, String host, int type, String def) {
        List<FileItem> servers = new ArrayList<FileItem>();
        loadServers(servers);
        for (FileItem item : servers) {
            String path = item.getPath();
            boolean kind = type == TYPE_SMB ? PathUtils.isSmbPath(path) : !PathUtils.isSmbPath(path);
            if (!kind) {
                continue;
            }
            if (PathUtils.getHost(path).equalsIgnoreCase(host) && username != null
                    && username.equals(PathUtils.getUsername(path))) {
                String password = PathUtils.getPassword(path);
                if (password != null) {
                    return password;
                }
            }
        }
        return def;
    }
}
