/*
 * Models one file as a database row. `create` builds it from a `java.io.File` and an extension,
 * and the setters add further attributes. The row is written either as ContentValues or by binding
 * a prepared statement built from INSERT_SQL. Several setters copy their value into the base
 * class, because `toContentValues` and `bindStatement` read times and the path type from there,
 * not from this class's own fields.
 */
package controlfile;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.manager.explorer.util.MimeUtils;

import java.io.File;

public class FileEntity extends BaseEntity {
    /**
     * The %s must be replaced with a table name before the statement is compiled. The fourteen ?
     * placeholders are filled by `bindStatement`, indices 1 to 14.
     */
    public static String INSERT_SQL = "insert into %s(pid, name, timecreated, lastmodified, timeaccess, isNomedia, isLogPath, size, filetype, extension, " +
                    "groupname, pathtype, groupType, archive) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Stays 0 when `create` is given a null file.
     */
    private long size = 0;
    private int type;
    private String extension;


    private String groupName;

    private int category;
    private int pathType;
    private long timeCreated;
    /**
     * Reaches the database only through `bindStatement` at index 14, and is 0 unless `setArchive`
     * is called.
     */
    private int archive = 0;
    private long timeAccess;

    public FileEntity(long pid, String path, String name, long lastModified, long size) {
        super(pid, path, name, lastModified);
        this.size = size;
    }

    private FileEntity(String path, String name, String extension) {
        super(path, name);
        this.extension = extension;
    }

    public FileEntity(String path, String name, long lastModified, long size) {
        // Same as the five-argument constructor, with pid fixed at -1.
        this(-1, path, name, lastModified, size);
    }

    /**
     * A null or empty extension is kept as given and leaves type at -1. Otherwise it is lowercased
     * first, so "JPG" is stored and looked up in MimeUtils as "jpg". With a null file,
     * last-modified is not set and size stays 0.
     */
    public static FileEntity create(File file, String path, String name, String extension){
        int type = -1;
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
            type = MimeUtils.getFileType(extension);
        }
        FileEntity mediaEntity = new FileEntity(path, name, extension);
        mediaEntity.setType(type);
        if (file != null) {
            mediaEntity.setLastModified(file.lastModified());
            mediaEntity.setSize(file.length());
        }
        return mediaEntity;
    }

    @Override
    public ContentValues toContentValues() {
        // Adds file columns on top of the base values (which hold the times and the path type).
        // Category and archive are not written here.
        ContentValues values = super.toContentValues();
        values.put("pid", getPid());
        values.put("size", size);
        values.put("filetype", type);
        values.put("extension", extension);
        values.put("groupname", getGroupName());
        return values;
    }

    @Override
    public ContentValues toSummaryValues() {
        ContentValues values = super.toSummaryValues();
        values.put("size", size);
        return values;
    }

    // 绑定顺序与 INSERT_SQL 的列顺序一致
    @Override
    public void bindStatement(SQLiteStatement statement){
        statement.bindLong(1, getPid());
        statement.bindString(2, getName());
        statement.bindLong(3, getCreationTime());
        statement.bindLong(4, getLastModified());
        statement.bindLong(5, getLastAccessTime());
        // Booleans are stored as 1 or 0.
        statement.bindLong(6, isNomedia()?1:0);
        statement.bindLong(7, isLogPath()?1:0);
        statement.bindLong(8, size);
        statement.bindLong(9, type);

        // `SQLiteStatement.bindString` rejects null, so nullable text columns go through
        // `bindNull` instead.
        if (extension == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, extension);
        }
        if (getGroupName() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, getGroupName());
        }
        // getStoredPathType() holds what setPathType was given.
        statement.bindLong(12, getStoredPathType());
        statement.bindLong(13, getGroupType());
        statement.bindLong(14, archive);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Sets both this class's field and the base-class copy; the base copy is the one written to
     * the database.
     */
    public void setPathType(int pathType) {
        this.pathType = pathType;
        setStoredPathType(pathType);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Also sets the base creation time, which `bindStatement` writes at index 3.
     */
    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
        setCreationTime(timeCreated);
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public long getTimeAccess() {
        return timeAccess;
    }

    /**
     * Also sets the base last-access time, which `bindStatement` writes at index 5.
     */
    public void setTimeAccess(long timeAccess) {
        this.timeAccess = timeAccess;
        setLastAccessTime(timeAccess);
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "FileEntity{" +
                "path='" + getPath() + '\'' +
                ", name='" + getName() + '\'' +
                ", lastModified=" + getLastModified() +
                ", isLogPath=" + isLogPath() +
                ", size=" + size +
                ", type=" + type +
                ", category=" + category +
                ", groupName='" + groupName + '\'' +
                '}';
    }

    /**
     * Returns the same value as `getLastModified`.
     */
    public long getModifiedTime() {
        return getLastModified();
    }
}
