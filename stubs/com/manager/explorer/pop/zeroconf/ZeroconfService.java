package com.manager.explorer.pop.zeroconf;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for mDNS (Zeroconf) on the local network: the phones that advertise a transfer
 * service. Services registered in this process are what the network shows, each on the loopback
 * address, so a sender and a receiver in one process find each other.
 */
public class ZeroconfService {
    public static final String SERVICE_TYPE = "_esfileshare._tcp.local.";

    private static final Map<String, Service> advertised = new LinkedHashMap<String, Service>();

    private Service own;

    /**
     * A service seen on the network: its name, address and port.
     */
    public static class Service {
        public final String type;
        public final String name;
        public final String host;
        public final int port;

        public Service(String type, String name, String host, int port) {
            this.type = type;
            this.name = name;
            this.host = host;
            this.port = port;
        }
    }

    public ZeroconfService(Context context, int mode) {
    }

    public void register(String type, String name, int port) {
        synchronized (advertised) {
            own = new Service(type, name, "127.0.0.1", port);
            advertised.put(type + "/" + name, own);
        }
    }

    public void stopAdvertising() {
        synchronized (advertised) {
            if (own != null) {
                advertised.remove(own.type + "/" + own.name);
                own = null;
            }
        }
    }

    public void release() {
        stopAdvertising();
    }

    /**
     * The services of a type on the network now.
     */
    public static List<Service> discover(String type) {
        List<Service> found = new ArrayList<Service>();
        synchronized (advertised) {
            for (Service s : advertised.values()) {
                if (s.type.equals(type)) {
                    found.add(s);
                }
            }
        }
        return found;
    }
}
