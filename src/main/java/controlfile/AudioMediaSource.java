/*
 * Tells the shared media-source code which media-store table to query, which column holds each
 * file's path and which one groups entries (the album), through one lazily made instance;
 * createFile wraps each found File as a LocalFile.
 */
package controlfile;

import android.provider.MediaStore;

import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.impl.media.MediaSource;

import java.io.File;

/**
 * The music library: the songs of the device's media store (not ringtones or notification
 * sounds).
 */
public class AudioMediaSource extends MediaSource {

    private static AudioMediaSource instance;

    private AudioMediaSource() {
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        dataColumn = MediaStore.Audio.AudioColumns.DATA;
        bucketNameColumn = MediaStore.Audio.AudioColumns.ALBUM;
    }

    public static synchronized AudioMediaSource getInstance() {
        if (instance == null) {
            instance = new AudioMediaSource();
        }
        return instance;
    }

    @Override
    protected String getSelection() {
        // Read with getSelectionArgs, this keeps the rows whose IS_MUSIC value is not "0", that
        // is, those flagged as music.
        return MediaStore.Audio.AudioColumns.IS_MUSIC + " != ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{"0"};
    }

    @Override
    protected FileItem createFile(File file) {
        return new LocalFile(file);
    }
}
