package controlfile;

/**
 * What goes with a file cast from a device picker: who wants to hear how the cast went.
 */
public class CastInfo {
    private final PlayCallback callback;

    public CastInfo(PlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Hears the outcome of the cast, or null.
     */
    public PlayCallback getCallback() {
        return callback;
    }
}
