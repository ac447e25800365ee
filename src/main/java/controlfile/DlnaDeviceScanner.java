/*
 * start marks a scan as running, posts onScanStarted to the main thread and runs scan on a worker
 * thread. Every later listener call is also posted through the main-thread handler, in the order
 * scan makes it. scan sends the search, collects replies, fetches each new LOCATION's description
 * with describe, and registers the result with DeviceRegistry. The reported set lives across
 * scans: a device is announced only when it first enters the set, and a device in it that a
 * completed scan did not see is taken out of the set and the registry. stopScan only sets a flag
 * that scan polls.
 */
package controlfile;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.manager.dlna.core.DeviceRegistry;
import com.manager.explorer.dlna.DlnaManager;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.NetworkUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks for media renderers on the LAN with an SSDP search (UPnP discovery), reads each one's
 * device description for its name, id and AVTransport control URL, and reports them to its
 * listener on the main thread. A device found by an earlier scan that no longer answers is
 * reported removed. The search goes to the SSDP multicast group unless the setting
 * "dlna_search_address" (host:port) names another address.
 */
public class DlnaDeviceScanner {
    public static final String KEY_SEARCH_ADDRESS = "dlna_search_address";
    /**
     * The standard SSDP multicast group and port, in the host:port form that searchAddress splits.
     */
    private static final String DEFAULT_SEARCH_ADDRESS = "239.255.255.250:1900";
    /**
     * Sent as the ST header, so only devices of this type are asked to answer.
     */
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * How long one scan listens for replies; the search is sent again halfway through.
     */
    private static final int SEARCH_MILLIS = 3000;

    /**
     * What a scan reports.
     */
    public static abstract class DlnaScanListener {
        public abstract void onDeviceAdded(DlnaDevice device);

        /**
         * A device stopped answering; if it was the one being cast to, it no longer is.
         */
        public void onDeviceRemoved(DlnaDevice device) {
            // Devices match by id, so a fresh instance for the device being cast to still matches
            // the manager's current one.
            DlnaManager manager = DlnaManager.getInstance();
            if (device.equals(manager.getCurrentDevice())) {
                device.setConnected(false);
                manager.setCurrentDevice(null);
            }
        }

        public abstract void onScanStarted();

        public abstract void onScanFinished();
    }

    private final DlnaScanListener listener;
    /**
     * Posts every listener call to the main thread, whichever thread scan runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Survives between scans; it decides whether a found device is announced and which devices are
     * reported removed.
     */
    private final Set<DlnaDevice> reported = Collections.synchronizedSet(new HashSet<DlnaDevice>());
    /**
     * Both flags are written on one thread and read on another, hence volatile.
     */
    private volatile boolean scanning = false;
    private volatile boolean stopped = false;

    public DlnaDeviceScanner(DlnaScanListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a scan in the background, unless one is running.
     */
    public void start() {
        if (scanning) {
            return;
        }
        scanning = true;
        // Cleared here so a stopScan from an earlier scan does not end this one at once.
        stopped = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanStarted();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }, "DlnaDeviceScanner").start();
    }

    /**
     * Stops reporting: a running scan ends at its next wait and tells the listener nothing more.
     */
    public void stopScan() {
        stopped = true;
    }

    /**
     * Starts a new scan; with forget, the devices already reported are reported again when found
     * (the caller cleared its list).
     */
    public void rescan(boolean forget) {
        if (forget) {
            // Forgotten devices are neither reported removed nor kept out of onDeviceAdded, so
            // each is announced again when next found.
            reported.clear();
        }
        // While a scan runs, start returns at once and no new scan begins.
        start();
    }

    private static InetSocketAddress searchAddress() {
        String address = AppSettings2.getInstance().getString(KEY_SEARCH_ADDRESS, DEFAULT_SEARCH_ADDRESS);
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    private void scan() {
        Set<DlnaDevice> seen = new HashSet<DlnaDevice>();
        Set<String> locations = new HashSet<String>();
        DatagramSocket socket = null;
        try {
            InetSocketAddress target = searchAddress();
            // MX 2 lets each device delay its reply by up to two seconds, which falls within the
            // three-second window.
            byte[] search = ("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + target.getHostString() + ":" + target.getPort() + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 2\r\n"
                    + "ST: " + RENDERER + "\r\n\r\n").getBytes("US-ASCII");
            socket = new DatagramSocket();
            // The half-second receive timeout makes the loop check the end time, the stop flag and
            // the resend time at least that often, even when nothing answers.
            socket.setSoTimeout(500);
            socket.send(new DatagramPacket(search, search.length, target));
            // The resend time is 1500 ms after the start; setting it to 0 marks the resend as
            // done.
            long resendAt = System.currentTimeMillis() + SEARCH_MILLIS / 2;
            long end = System.currentTimeMillis() + SEARCH_MILLIS;
            byte[] buffer = new byte[4096];
            while (System.currentTimeMillis() < end && !stopped) {
                if (resendAt > 0 && System.currentTimeMillis() >= resendAt) {
                    // UDP may drop the first search
                    socket.send(new DatagramPacket(search, search.length, target));
                    resendAt = 0;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // The reply is parsed as text headers, and only LOCATION, the URL of the device
                // description, is used.
                String location = header(new String(packet.getData(), 0, packet.getLength(), "US-ASCII"), "LOCATION");
                // A device can answer both searches or answer more than once, so each description
                // URL is fetched only once per scan.
                if (location == null || !locations.add(location)) {
                    continue;
                }
                // This blocking HTTP fetch can take seconds and counts against the window, since
                // the end time is checked only between replies.
                DlnaDevice device = describe(location);
                if (device == null) {
                    continue;
                }
                // The instance the registry hands back is the one recorded and reported from here
                // on.
                device = DeviceRegistry.getInstance().addDevice(device);
                seen.add(device);
                // add returns true only when the set did not hold a device with this id, so
                // onDeviceAdded comes once per device until it is removed or forgotten.
                if (reported.add(device)) {
                    final DlnaDevice added = device;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeviceAdded(added);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // After a failure the removal pass below still runs, so devices not seen before the
            // failure are reported removed.
            Logger.e("DlnaDeviceScanner", "search failed: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        // After a stop, no removal pass runs and onScanFinished is not posted. The reported set
        // stays as it was.
        if (stopped) {
            scanning = false;
            return;
        }
        // Iterates over a snapshot, so removing from reported inside the loop does not disturb the
        // iteration.
        for (final DlnaDevice device : new ArrayList<DlnaDevice>(reported)) {
            if (!seen.contains(device)) {
                reported.remove(device);
                DeviceRegistry.getInstance().removeDevice(device);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceRemoved(device);
                    }
                });
            }
        }
        // Cleared before onScanFinished is posted, so the listener can start another scan from
        // that callback.
        scanning = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanFinished();
            }
        });
    }

    private static String header(String message, String name) {
        // The first line whose part before the first colon equals the name, ignoring case, wins.
        // The value is everything after that colon, so the colons inside a LOCATION URL stay in
        // the value.
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Reads the device description at location; null when it cannot be read or names no device.
     */
    private static DlnaDevice describe(String location) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // With a null encoding the parser works out the document's encoding itself.
            parser.setInput(in, null);
            String name = null, udn = null, base = null, control = null;
            String serviceType = null, serviceControl = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Text is credited to the most recent start tag; the tag is cleared at each
                    // end tag, so text that follows a closing element is ignored.
                    tag = parser.getName();
                    if ("service".equals(tag)) {
                        // Service fields start fresh at each service element, so values from one
                        // service are not mixed into the next.
                        serviceType = null;
                        serviceControl = null;
                    }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    if (text.length() == 0) {
                        // continue still runs parser.next() through the loop update, so the parser
                        // moves on.
                        continue;
                    }
                    // Only the first friendlyName and UDN are kept; in a description with nested
                    // devices these belong to the first device in the document.
                    if ("friendlyName".equals(tag) && name == null) {
                        name = text;
                    } else if ("UDN".equals(tag) && udn == null) {
                        udn = text;
                    } else if ("URLBase".equals(tag)) {
                        base = text;
                    } else if ("serviceType".equals(tag)) {
                        serviceType = text;
                    } else if ("controlURL".equals(tag)) {
                        serviceControl = text;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // When a service element closes, its values are checked; the first service
                    // whose type contains AVTransport and that has a controlURL supplies the
                    // control URL.
                    if ("service".equals(parser.getName()) && control == null && serviceType != null
                            && serviceType.contains(":AVTransport:") && serviceControl != null) {
                        control = serviceControl;
                    }
                    tag = null;
                }
            }
            // Without a UDN there is no id for equality, so the description is dropped and scan
            // skips it.
            if (udn == null) {
                return null;
            }
            // A relative controlURL is resolved against URLBase when one was given, else against
            // the description URL, so it points to the same host and port.
            String controlUrl = control == null ? null : new URL(new URL(base != null ? base : location), control).toString();
            String host = new URL(location).getHost();
            // A device is local when the description host matches the address that NetworkUtil
            // reports for this phone.
            boolean local = host.equals(NetworkUtil.getLocalIpAddress());
            // Without a friendlyName, the host is used as the name.
            return new DlnaDevice(udn, name != null ? name : host, controlUrl, local);
        } catch (Exception e) {
            Logger.e("DlnaDeviceScanner", "no description at " + location + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
