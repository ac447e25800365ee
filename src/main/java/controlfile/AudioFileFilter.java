/*
 * Accepts a file item only when it is not null, its name is not null and does not start with a
 * dot, and MimeUtils classifies the name as audio.
 */
package controlfile;

import com.manager.explorer.util.MimeUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

public class AudioFileFilter implements FileFilter2{
    @Override
    public boolean accept(FileItem file) {
        if (file == null)
            return false;

        String name = file.getName();

        if (name == null)
            return false;

        if (name.startsWith("."))
            return false;

        if (MimeUtils.isAudio(name))
            return true;

        return false;
    }
}
