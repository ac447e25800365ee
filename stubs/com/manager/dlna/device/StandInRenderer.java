/*
 * A real renderer plays the stream, but this one only reads roughly its first 64 KB once and drops
 * it. Its only state is the last URI, the playing flag and that byte count.
 */
package com.manager.dlna.device;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;

/**
 * STAND-IN for a DLNA/UPnP media renderer (a TV on the LAN). It is a device, not rebuilt: it only
 * lets the app's casting code run on this machine. It answers an SSDP search sent to its UDP port
 * (point the app's "dlna_search_address" setting at 127.0.0.1:getSearchPort()), serves a device
 * description with an AVTransport service, and accepts SetAVTransportURI and Play: it remembers
 * the URI, fetches it once the way a TV starts playing, and plays nothing.
 */
public class StandInRenderer {
    private final String name;
    private final String udn;
    private DatagramSocket ssdp;
    private ServerSocket http;
    private volatile String currentUri;
    private volatile boolean playing;
    private volatile long bytesFetched = -1;

    public StandInRenderer(String name) {
        this.name = name;
        this.udn = "uuid:stand-in-renderer-" + Math.abs(name.hashCode());
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(0, loopback);
        http = new ServerSocket(0, 8, loopback);
        Thread search = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        }, "StandInRenderer-ssdp");
        search.setDaemon(true);
        search.start();
        Thread control = new Thread(new Runnable() {
            @Override
            public void run() {
                answerHttp();
            }
        }, "StandInRenderer-http");
        control.setDaemon(true);
        control.start();
    }

    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        try {
            if (http != null) {
                http.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getSearchPort() {
        return ssdp.getLocalPort();
    }

    public String getName() {
        return name;
    }

    /** The URI the app last set with SetAVTransportURI, or null. */
    public String getCurrentUri() {
        return currentUri;
    }

    /** Whether Play came after the URI was set. */
    public boolean isPlaying() {
        return playing;
    }

    /** Bytes read from the URI when Play came, or -1 if it could not be read. */
    public long getBytesFetched() {
        return bytesFetched;
    }

    private String base() {
        return "http://127.0.0.1:" + http.getLocalPort();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), "US-ASCII");
                if (!message.startsWith("M-SEARCH")) {
                    continue;
                }
                // This replies with the MediaRenderer type whatever search target was asked. A
                // UPnP device answers only searches that match it and echoes the asked target in
                // ST.
                byte[] reply = ("HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "LOCATION: " + base() + "/description.xml\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                        + "USN: " + udn + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes("US-ASCII");
                ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void answerHttp() {
        while (!http.isClosed()) {
            Socket client = null;
            try {
                client = http.accept();
                handle(client);
            } catch (IOException e) {
                // closed by stop(), or a client that went away
            } finally {
                if (client != null) {
                    try {
                        client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String request = reader.readLine();
        if (request == null) {
            return;
        }
        int length = 0;
        String action = "";
        String line;
        while ((line = reader.readLine()) != null && line.length() > 0) {
            String lower = line.toLowerCase(Locale.US);
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            } else if (lower.startsWith("soapaction:")) {
                action = line.substring(line.indexOf('#') + 1).replace("\"", "").trim();
            }
        }
        char[] body = new char[length];
        int read = 0;
        while (read < length) {
            int n = reader.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String text = new String(body, 0, read);
        String answer;
        // The description lists only an AVTransport service, with no SCPD or event URL, which the
        // UPnP device schema requires. A real MediaRenderer also offers RenderingControl and
        // ConnectionManager.
        if (request.startsWith("GET /description.xml")) {
            answer = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                    + "<friendlyName>" + name + "</friendlyName><UDN>" + udn + "</UDN><serviceList><service>"
                    + "<serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
                    + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                    + "<controlURL>/AVTransport/control</controlURL></service></serviceList></device></root>";
        } else if (request.startsWith("POST /AVTransport/control") && "SetAVTransportURI".equals(action)) {
            currentUri = between(text, "<CurrentURI>", "</CurrentURI>").replace("&amp;", "&");
            playing = false;
            answer = soapAnswer(action);
        } else if (request.startsWith("POST /AVTransport/control") && "Play".equals(action) && currentUri != null) {
            playing = true;
            bytesFetched = fetch(currentUri);
            answer = soapAnswer(action);
        } else {
            // Any other request, including Play before a URI is set, gets a bare 500 with an empty
            // body. A device would send a SOAP fault with a UPnP error code instead.
            send(client.getOutputStream(), "500 Internal Server Error", "");
            return;
        }
        send(client.getOutputStream(), "200 OK", answer);
    }

    private static String between(String text, String start, String end) {
        int a = text.indexOf(start);
        int b = text.indexOf(end, a + 1);
        return a < 0 || b < 0 ? "" : text.substring(a + start.length(), b);
    }

    private static String soapAnswer(String action) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"/>"
                + "</s:Body></s:Envelope>";
    }

    private static void send(OutputStream out, String status, String body) throws IOException {
        byte[] data = body.getBytes("UTF-8");
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nContent-Length: "
                + data.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.flush();
    }

    private static long fetch(String uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < 64 * 1024 && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return out.size();
        } catch (IOException e) {
            return -1;
        }
    }
}
