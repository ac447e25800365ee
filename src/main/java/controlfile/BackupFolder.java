package controlfile;

/**
 * A folder chosen for auto backup, and the backup type (1 pictures, 2 videos, 3 music,
 * 4 folders) it belongs to.
 */
public class BackupFolder {
    public String path;
    public int type;

    public BackupFolder() {
    }

    public BackupFolder(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
