package controlfile;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

/**
 * A row of the file index: an entry's parent row, path and name, its times, and the flags the
 * index keeps for it (inside a ".nomedia" folder, inside a watched log folder, the kind of path
 * and of group it is filed under).
 */
public abstract class BaseEntity {
    private long pid = -1;
    private String path;
    private String name;
    private long lastModified;
    private long creationTime;
    private long lastAccessTime;
    private boolean nomedia;
    private boolean logPath;
    private int pathType;
    private int groupType;

    public BaseEntity(long pid, String path, String name, long lastModified) {
        this.pid = pid;
        this.path = path;
        this.name = name;
        this.lastModified = lastModified;
    }

    public BaseEntity(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Binds the entity into the index's insert statement.
     */
    public abstract void bindStatement(SQLiteStatement statement);

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("timecreated", creationTime);
        values.put("lastmodified", lastModified);
        values.put("timeaccess", lastAccessTime);
        values.put("isNomedia", nomedia ? 1 : 0);
        values.put("isLogPath", logPath ? 1 : 0);
        values.put("pathtype", pathType);
        values.put("groupType", groupType);
        return values;
    }

    /**
     * The values of a folder's summary row.
     */
    public ContentValues toSummaryValues() {
        ContentValues values = new ContentValues();
        values.put("lastmodified", lastModified);
        return values;
    }

    public long getPid() {
        return pid;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public boolean isNomedia() {
        return nomedia;
    }

    public boolean isLogPath() {
        return logPath;
    }

    public int getStoredPathType() {
        return pathType;
    }

    public void setStoredPathType(int pathType) {
        this.pathType = pathType;
    }

    public int getGroupType() {
        return groupType;
    }
}
