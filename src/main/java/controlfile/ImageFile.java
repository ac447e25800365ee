package controlfile;

import com.manager.fs.impl.local.LocalFile;

import java.io.File;

/**
 * A picture of the pictures library.
 */
public class ImageFile extends LocalFile {
    public ImageFile(File file) {
        super(file);
    }
}
