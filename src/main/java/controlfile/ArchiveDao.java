/*
 * Stores, looks up and removes rows in the archive_lists table, each pairing an archive path with
 * the folder it was extracted to and a zipped flag. Every method first rejects empty paths, then
 * normalizes them with PathUtils.formatPath so that writes, lookups and deletes all compare the
 * same path form. Exceptions are printed and swallowed: queryArchive then returns null, and the
 * write methods return without any sign to the caller.
 */
package controlfile;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.manager.explorer.util.PathUtils;

public class ArchiveDao {
    /**
     * Returns null both for an empty path and for any exception, so a caller cannot tell a missing
     * row from a failed query.
     */
    public static ArchiveRecord queryArchive(String archivePath) {
        if (TextUtils.isEmpty(archivePath)) {
            return null;
        }

        try {
            // This must match the normalization in saveArchive and deleteArchive, or a stored row
            // would not be found by the path a caller passes.
            archivePath = PathUtils.formatPath(archivePath);
            return ArchiveDatabase.getInstance().queryRecord(archivePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void saveArchive(String archivePath, String unzipPath, boolean zipped) {
        if (TextUtils.isEmpty(archivePath) || TextUtils.isEmpty(unzipPath)) {
            return;
        }

        try {
            archivePath = PathUtils.formatPath(archivePath);
            unzipPath   = PathUtils.formatPath(unzipPath);
            // With "replace into", SQLite overwrites a row that clashes on a unique key instead of
            // rejecting the insert. Both paths are quoted by sqlEscapeString, which wraps the
            // value in single quotes and doubles any inner quote, so it's becomes 'it''s'. The
            // zipped flag is stored as 1 or 0.
            StringBuilder builder = new StringBuilder();
            builder
                .append("replace into archive_lists ")
                .append("(")
                .append("archive_path")
                .append(",")
                .append("unzip_path")
                .append(",")
                .append("zip_status")
                .append(") values (")
                .append(DatabaseUtils.sqlEscapeString(archivePath))
                .append(",")
                .append(DatabaseUtils.sqlEscapeString(unzipPath))
                .append(",")
                .append(zipped ? 1 : 0)
                .append(" );");
            String query = builder.toString();
            ArchiveDatabase.getInstance().execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteArchive(String archivePath) {
        if (TextUtils.isEmpty(archivePath)) {
            return;
        }

        try {
            archivePath = PathUtils.formatPath(archivePath);
            // Removes only rows whose archive_path equals the normalized, escaped path exactly.
            StringBuilder builder = new StringBuilder();
            builder
                .append("delete from archive_lists")
                .append(" where ")
                .append("archive_path")
                .append(" = ")
                .append(DatabaseUtils.sqlEscapeString(archivePath))
                .append(";");
            String query = builder.toString();
            ArchiveDatabase.getInstance().execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Data holder with the three columns saveArchive writes, plus rowId.
     */
    public static class ArchiveRecord {
        public String archivePath;
        public String unzipPath;
        public boolean zipped;
        public long rowId;
    }
}
