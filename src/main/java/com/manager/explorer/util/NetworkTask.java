package com.manager.explorer.util;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET on a background thread. With requestType 1 the reply is kept as text
 * (getResponse); otherwise it is saved as a file under the app's files/downloads folder
 * (getFilePath). The callback hears of the start, the progress and the end.
 */
public class NetworkTask {

    public interface TaskCallback {
        void onStarted(Object target);

        void onProgress(Object target, long receivedSize, long fileSize);

        void onFailed(Object target, Throwable e);

        void onFinished(Object target);
    }

    /**
     * 1: read the reply as text; anything else: save it to a file.
     */
    public int requestType;
    public Object userData;
    public Object extraData;

    private final String url;
    private TaskCallback callback;
    private Object callbackTarget;
    private volatile boolean cancelled;
    private String response;
    private String filePath;

    public NetworkTask(String url) {
        this.url = url;
        this.callbackTarget = this;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * The object handed to each callback method.
     */
    public void setCallbackTarget(Object target) {
        this.callbackTarget = target;
    }

    public String getResponse() {
        return response;
    }

    public String getFilePath() {
        return filePath;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }).start();
    }

    private void execute() {
        if (callback != null) {
            callback.onStarted(callbackTarget);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out;
            ByteArrayOutputStream text = null;
            if (requestType == 1) {
                text = new ByteArrayOutputStream();
                out = text;
            } else {
                File dir = new File(FileExplorerApplication.getInstance().getFilesDir(), "downloads");
                dir.mkdirs();
                String name = PathUtils.getFileName(url);
                File file = new File(dir, name == null || name.length() == 0 ? "download" : name);
                filePath = file.getAbsolutePath();
                out = new FileOutputStream(file);
            }
            try {
                byte[] buf = new byte[8192];
                long received = 0;
                int n;
                while (!cancelled && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    received += n;
                    if (callback != null) {
                        callback.onProgress(callbackTarget, received, total);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (cancelled) {
                throw new IOException("cancelled");
            }
            if (text != null) {
                response = text.toString("UTF-8");
            }
            if (callback != null) {
                callback.onFinished(callbackTarget);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailed(callbackTarget, e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
