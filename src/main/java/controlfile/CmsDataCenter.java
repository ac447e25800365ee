package controlfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The remote-config store. Each key's last fetched JSON is kept in the "cms_data" preferences;
 * fresh data comes from the config server whose address is the "cms_server_url" setting of the
 * same preferences, asked as GET <url>?key=<key>. With no server set, only the stored data is
 * handed out, so loaders fall back to their own defaults.
 */
public class CmsDataCenter {
    public static final String PREFS_NAME = "cms_data";
    public static final String KEY_SERVER_URL = "cms_server_url";

    public interface DataCallback {
        void onDataArrive(String cacheKey, String response);
    }

    private static SharedPreferences getPrefs() {
        return FileExplorerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored data of a key, or null.
     */
    public static String getData(String cacheKey) {
        return getPrefs().getString("data_" + cacheKey, null);
    }

    /**
     * Fetches the key off the UI thread and hands the fetched data, else the stored data, to the
     * callback on the UI thread.
     */
    public static void requestData(final String cacheKey, final DataCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String data = fetch(cacheKey);
                if (data != null) {
                    getPrefs().edit().putString("data_" + cacheKey, data).apply();
                } else {
                    data = getData(cacheKey);
                }
                final String response = data;
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataArrive(cacheKey, response);
                    }
                });
            }
        });
    }

    private static String fetch(String cacheKey) {
        String server = getPrefs().getString(KEY_SERVER_URL, null);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String url = server + (server.contains("?") ? "&" : "?") + "key=" + URLEncoder.encode(cacheKey, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String body = out.toString("UTF-8").trim();
            return body.isEmpty() ? null : body;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
