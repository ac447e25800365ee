package com.manager.explorer.dlna;

import android.os.Handler;
import android.os.Looper;

import com.manager.dlna.core.DeviceRegistry;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.filetransfer.server.ApkHttpServer;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.NetworkUtil;
import com.manager.fs.FileItem;

import controlfile.CastInfo;
import controlfile.DlnaDevice;
import controlfile.PlayCallback;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Casts files of this phone to a media renderer: the file is served over HTTP from this phone and
 * the renderer's AVTransport service is told to play that URL (UPnP SetAVTransportURI, then Play).
 * Also keeps the device the user picked or is casting to.
 */
public class DlnaManager {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    private static DlnaManager instance;

    private final Object app = FileExplorerApplication.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile DlnaDevice currentDevice;
    private ApkHttpServer mediaServer;
    private volatile Boolean castRequestAnswer;

    public static synchronized DlnaManager getInstance() {
        if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
            instance = new DlnaManager();
        }
        return instance;
    }

    public DlnaDevice getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(DlnaDevice device) {
        this.currentDevice = device;
    }

    /**
     * The name this phone shows on the network.
     */
    public String getLocalDeviceName() {
        return android.os.Build.MODEL;
    }

    /**
     * Casts the file the user picked to the device; the cast info's callback, if any, hears the
     * outcome.
     */
    public void castFile(DlnaDevice device, FileItem item, CastInfo info) {
        playTo(device, item, info == null ? null : info.getCallback());
    }

    /**
     * The user let a sender cast to this device.
     */
    public void acceptCastRequest() {
        castRequestAnswer = Boolean.TRUE;
    }

    /**
     * The user turned a sender's cast away.
     */
    public void rejectCastRequest() {
        castRequestAnswer = Boolean.FALSE;
    }

    /**
     * The user's answer to the last incoming cast request: true accepted, false rejected, null
     * not answered yet.
     */
    public Boolean getCastRequestAnswer() {
        return castRequestAnswer;
    }

    /**
     * Casts the file in the background; the callback hears the outcome on the main thread.
     */
    public void playTo(final DlnaDevice device, final FileItem item, final PlayCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = cast(device, item);
                } catch (Exception e) {
                    Logger.e("DlnaManager", "cast failed: " + e);
                }
                final boolean result = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }, "DlnaManager").start();
    }

    private synchronized boolean cast(DlnaDevice device, FileItem item) throws IOException {
        if (device == null || item == null || !device.isEnabled()) {
            return false;
        }
        // only files on this phone can be served to the renderer
        File file = new File(item.getPath());
        String ip = NetworkUtil.getLocalIpAddress();
        if (!file.isFile() || ip == null) {
            return false;
        }
        if (mediaServer != null) {
            mediaServer.stop();
        }
        mediaServer = new ApkHttpServer(file.getPath(), 0);
        mediaServer.start();
        boolean played = false;
        try {
            String url = "http://" + ip + ":" + mediaServer.getPort() + "/"
                    + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
            if (!invoke(device, "SetAVTransportURI", "<InstanceID>0</InstanceID><CurrentURI>" + escape(url)
                    + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>")) {
                return false;
            }
            if (!invoke(device, "Play", "<InstanceID>0</InstanceID><Speed>1</Speed>")) {
                return false;
            }
            played = true;
        } finally {
            if (!played) {
                mediaServer.stop();
                mediaServer = null;
            }
        }
        DlnaDevice previous = currentDevice;
        if (previous != null && !previous.equals(device)) {
            previous.setConnected(false);
            DeviceRegistry.getInstance().notifyDeviceChanged(previous);
        }
        device.setPlayingUrl(item.getPath());
        device.setConnected(true);
        currentDevice = device;
        DeviceRegistry.getInstance().notifyDeviceChanged(device);
        return true;
    }

    /**
     * Calls an AVTransport action on the device; true when it answers 200.
     */
    private boolean invoke(DlnaDevice device, String action, String arguments) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + AV_TRANSPORT + "\">" + arguments + "</u:" + action + ">"
                + "</s:Body></s:Envelope>";
        byte[] data = body.getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(device.getControlUrl()).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + action + "\"");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.e("DlnaManager", action + " answered " + code);
            }
            return code == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
