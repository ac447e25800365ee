package controlfile;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phones that asked this one for its name ("GET /hostname") and sent their own: address to
 * name, newest last.
 */
public class MediaRequestHandler {
    private static final Map<String, String> peers = new LinkedHashMap<String, String>();

    /**
     * Keeps the peer at address under the name it sent.
     */
    public static void handle(byte[] address, String name) {
        try {
            String host = InetAddress.getByAddress(address).getHostAddress();
            synchronized (peers) {
                peers.remove(host);
                peers.put(host, name == null ? host : name.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, String> getPeers() {
        synchronized (peers) {
            return new LinkedHashMap<String, String>(peers);
        }
    }
}
