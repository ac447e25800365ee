package controlfile;

/**
 * Told each time a remote-config loader has a new result.
 */
public interface CmsResultListener {
    void onResult(CmsResult result);
}
