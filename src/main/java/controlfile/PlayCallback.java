package controlfile;

/**
 * The outcome of casting a file to a renderer, reported on the main thread.
 */
public interface PlayCallback {
    void onSuccess();

    void onFailure();
}
