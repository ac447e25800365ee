package controlfile;

/**
 * A file that was backed up into a backup folder, and when.
 */
public class BackupRecord {
    /** The source file's path. */
    public String path;
    /** Time of the backup, in ms. */
    public long lastModified;

    public BackupRecord(String path, long lastModified) {
        this.path = path;
        this.lastModified = lastModified;
    }
}
