package controlfile;

import com.manager.fs.impl.local.LocalFile;

import java.io.File;

/**
 * A video of the videos library.
 */
public class VideoFileItem extends LocalFile {
    public VideoFileItem(File file) {
        super(file);
    }
}
