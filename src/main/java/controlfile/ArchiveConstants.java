package controlfile;

/**
 * Names shared by the archive code.
 */
public class ArchiveConstants {
    /**
     * The backend type that reads zip files with commons-compress instead of zip4j; the extraction
     * retries with it when zip4j can't handle an entry's encryption.
     */
    public static final String SEVEN_ZIP_TYPE = "7z";
}
