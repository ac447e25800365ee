package controlfile;

/**
 * One row of the transfer history: a file sent (transferFlag 0) or received (1), of a category
 * (fileType), with whom and when, and the key of the group it is listed under (timesFlag).
 */
public class RecordInfo {
    public String path;
    public int fileType;
    public String transferUserName;
    public long transferTime;
    public int transferFlag;
    public String timesFlag;
    public String displayName;
    /**
     * The size of the file, when the record was made with one; the history stores none.
     */
    public long fileSize;
}
