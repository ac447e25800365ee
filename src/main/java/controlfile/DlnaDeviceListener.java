package controlfile;

/**
 * Hears about the renderers the DeviceRegistry knows: a new one found, or one whose state (what
 * plays on it) changed. Called on the main thread.
 */
public interface DlnaDeviceListener {
    void onDeviceFound(DlnaDevice device);

    void onDeviceChanged(DlnaDevice device);
}
