package com.manager.fs.impl.http;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileEntry2;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files on a web server, named by their http or https address: their size and their bytes, as the
 * streaming player and the downloads read them.
 */
public class HttpFiles {
    private static final int TIMEOUT_MS = 15000;

    public static boolean isHttp(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The file's name and size (-1 when the server does not tell it), from a HEAD request; null
     * when the server has no such file.
     */
    public static FileEntry2 getEntry(String path) throws IOException {
        HttpURLConnection conn = connect(path);
        try {
            conn.setRequestMethod("HEAD");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            FileEntry2 entry = new FileEntry2(path);
            entry.name = PathUtils.getFileName(path);
            entry.size = conn.getContentLengthLong();
            entry.modified = conn.getLastModified();
            return entry;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The file's bytes from offset on; closing the stream ends the connection.
     */
    public static InputStream open(String path, long offset) throws IOException {
        final HttpURLConnection conn = connect(path);
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + path);
        }
        InputStream in = conn.getInputStream();
        if (offset > 0 && code == HttpURLConnection.HTTP_OK) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
        }
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    conn.disconnect();
                }
            }
        };
    }

    private static HttpURLConnection connect(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS * 2);
        return conn;
    }
}
