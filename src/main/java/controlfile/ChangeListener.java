package controlfile;

/**
 * Told when a file is created, or when a file is written and closed, on watched storage.
 */
public interface ChangeListener {
    void onFileCreated(FileEntity info);

    void onFileModified(FileEntity info);
}
