package controlfile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Opens archives for reading. The file is read only when the archive's entries are asked for;
 * each call gives a new archive of its own.
 */
public class ArchiveFactory {

    /**
     * charset names the charset of the entry names ("AUTO" or null for the format's own); reload
     * asks for the archive to be read afresh, which every call here does.
     */
    public static ArchiveHandle open(String path, String charset, boolean reload) throws IOException {
        return open(path, charset, reload, null);
    }

    /**
     * backend is ArchiveConstants.SEVEN_ZIP_TYPE to read a zip file with commons-compress instead
     * of zip4j, or null.
     */
    public static ArchiveHandle open(String path, String charset, boolean reload, String backend) throws IOException {
        if (path == null) {
            throw new IOException("No archive path");
        }
        if (charset != null && !ArchiveModel.AUTO_CHARSET.equalsIgnoreCase(charset) && !Charset.isSupported(charset)) {
            throw new IOException("Unsupported charset: " + charset);
        }
        return new ArchiveHandle(path, charset, backend);
    }

    /**
     * The archive with the task's options: "charset_name", "password" and "reload" ("true" or
     * "false"); type is the backend, as for open.
     */
    public static ArchiveHandle openWithOptions(String path, Map<String, String> options, String type) throws IOException {
        ArchiveHandle archive = open(path, options.get("charset_name"), "true".equals(options.get("reload")), type);
        if (options.get("password") != null) {
            archive.setPassword(options.get("password"));
        }
        return archive;
    }
}
