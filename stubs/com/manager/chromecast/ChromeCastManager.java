package com.manager.chromecast;

/**
 * STAND-IN for a Google Cast (Chromecast) session. The cast SDK and cast devices are outside
 * hosts: this keeps the session the player asks about. No cast device is ever found here, so it
 * is never connected unless a caller connects it (a test, standing for a device), and what it is
 * told to play is only recorded.
 */
public class ChromeCastManager {
    private static ChromeCastManager instance;

    private volatile String deviceName;
    private volatile String playingUri;

    public static synchronized ChromeCastManager getInstance() {
        if (instance == null) {
            instance = new ChromeCastManager();
        }
        return instance;
    }

    /** Stands for the user picking a cast device in the cast dialog. */
    public void connect(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isConnected() {
        return deviceName != null;
    }

    public void disconnect() {
        deviceName = null;
        playingUri = null;
    }

    /** Plays the media on the connected device; false when none is connected. */
    public boolean play(String uri) {
        if (!isConnected()) {
            return false;
        }
        playingUri = uri;
        return true;
    }

    /** What the device was last told to play, or null. */
    public String getPlayingUri() {
        return playingUri;
    }
}
