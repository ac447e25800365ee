package controlfile;

import com.manager.explorer.pop.AppSettings2;

/**
 * A media renderer found on the LAN (a TV or box that plays what it is told to): its UPnP id and
 * name, where its AVTransport service takes commands, and what this app last cast to it. Two
 * devices are the same when their ids are.
 */
public class DlnaDevice {
    private final String id;
    private final String name;
    private final String controlUrl;
    private final boolean local;
    private volatile boolean connected;
    private volatile String playingUrl;

    /**
     * @param id         the device's UDN
     * @param name       its friendly name
     * @param controlUrl the control URL of its AVTransport service, or null when it has none
     * @param local      whether the device is this phone itself
     */
    public DlnaDevice(String id, String name, String controlUrl, boolean local) {
        this.id = id;
        this.name = name;
        this.controlUrl = controlUrl;
        this.local = local;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * Whether files can be cast to it: it offers the AVTransport service.
     */
    public boolean isEnabled() {
        return controlUrl != null;
    }

    /**
     * Whether the user has seen this device's detail dialog before (its id is remembered then).
     */
    public boolean isSaved() {
        return AppSettings2.getInstance().getBoolean(id, false);
    }

    /**
     * Whether this app is casting to it now.
     */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * The path of the file last cast to it, or null.
     */
    public String getPlayingUrl() {
        return playingUrl;
    }

    public void setPlayingUrl(String playingUrl) {
        this.playingUrl = playingUrl;
    }

    /**
     * Whether this app is casting a file to it now.
     */
    public boolean isPlaying() {
        return connected && playingUrl != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DlnaDevice && id != null && id.equals(((DlnaDevice) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
