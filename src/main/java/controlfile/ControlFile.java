package controlfile;

import java.io.File;

/**
 * A file that is uploaded to the account's sync server under its name.
 */
public class ControlFile {
    private final String path;

    public ControlFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }
}
