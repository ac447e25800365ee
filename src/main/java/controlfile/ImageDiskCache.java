package controlfile;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;
import java.io.IOException;

/**
 * The disk cache of loaded pictures, in one folder that media scanners are told to skip.
 */
public class ImageDiskCache extends UnlimitedDiskCache {

    public ImageDiskCache(File dir) {
        super(prepare(dir));
    }

    private static File prepare(File dir) {
        dir.mkdirs();
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            // the folder still works as a cache
        }
        return dir;
    }
}
