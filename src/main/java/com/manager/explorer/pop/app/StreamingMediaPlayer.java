/*
 * Plays a remote media file while it downloads: a background thread copies the stream into a cache
 * file, and the video view is pointed at that growing file. onCreate wires completion and error
 * listeners, then starts a thread that looks up the file size, which in turn starts the download
 * thread. downloadToCache writes 256 KiB chunks and, once more than 1 MiB is cached, posts the
 * first playback start. When the player runs out of cached data, reloadVideo reopens the file at
 * the current position. The byte counters and the cancelled, errorOccurred and downloadFinished
 * flags are shared between the download thread, waiting threads and the UI thread, which the
 * background threads reach by posting to handler.
 */
package com.manager.explorer.pop.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.MediaControlView;
import com.manager.explorer.ui.view.ESVideoView;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileEntry2;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamingMediaPlayer extends BaseActivity {
    private ESVideoView videoView;
    /**
     * Position in ms, saved on pause and across recreation, and restored with seekTo on resume.
     */
    private int playbackPosition = 0;
    /**
     * Set on the UI thread when playback first begins. It gates pause and resume handling and the
     * near-end reload check.
     */
    private boolean playbackStarted = false;
    /**
     * Set on the download thread when the first start is posted, so later chunks do not post it
     * again before playbackStarted becomes true.
     */
    private boolean playbackStartPosted = false;
    private final String cacheFileName = "downloadingMedia.dat";
    private File cacheFile;
    private MediaControlView mediaController;
    private long bytesDownloaded = 0;
    /**
     * Bytes written since the player last started playing. beginPlayback and reloadVideo reset it
     * to 0, and the completion listener uses it to judge whether enough new data exists.
     */
    private long bytesBuffered = 0;
    /**
     * Expected size from the file entry; the copy loop stops once bytesDownloaded reaches it.
     */
    private long totalSize;
    private FileSystem fileSystem = FileSystem.getInstance(this);
    /**
     * Set by cancelDownload and by the back key; it ends the copy loop and the completion wait
     * loop.
     */
    private boolean cancelled;
    private String mediaUri;
    private final Handler handler = new Handler();
    private Thread downloadThread;
    /**
     * Set in onPause when finishing; after that, showDialogSafe and the network-error post show
     * nothing.
     */
    private boolean activityFinishing = false;
    /**
     * Dialog ids passed to showDialogSafe and matched in onCreateDialog. Being final with constant
     * initialisers makes them usable as case labels.
     */
    private final int dialogNetworkError = 1;
    private final int dialogNoSdcard = 2;
    private final int dialogTransportError = 3;
    private final int dialogNotSupported = 4;
    private final int dialogBuffering = 5;
    private final int dialogLoading = 6;

    private ProgressDialog bufferingDialog = null;
    private ProgressDialog loadingDialog = null;
    /**
     * Set by the error listener. While it is set and the download is incomplete, reloadVideo does
     * nothing, which leaves the buffering dialog up.
     */
    private boolean errorOccurred = false;
    private boolean downloadFinished = false;

    @Override
    protected void beforeCreate() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pop_video_player);

        mediaUri = getIntent().getData().toString();

        mediaController = new MediaControlView(this);
        videoView = (ESVideoView)findViewById(R.id.video);
        videoView.setMediaController(mediaController);
        mediaController.requestFocus();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Nothing was written since playback last started, so a reload would not extend
                // what the player can see.
                if (bytesBuffered == 0) {
                    return;
                }

                // Reload at once when at least 256 KiB is new or the file is complete. For
                // example, 300 KiB new reloads immediately, while 100 KiB with more still to come
                // waits.
                if ((bytesBuffered >= 256 * 1024) || (bytesBuffered > 0 && isDownloadComplete())) {
                    reloadVideo(false);
                }
                else {
                    if (!errorOccurred) {
                        showDialogSafe(dialogLoading);
                    }
                    // Polls every 200 ms off the UI thread until 256 KiB more is cached, the
                    // download completes or it is cancelled, then reloads unless cancelled.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (isNotCancelled() && !isDownloadComplete() && bytesBuffered < 256 * 1024) {
                                try {
                                    Thread.sleep(200);
                                }
                                catch (InterruptedException e) {}
                            }
                            if (isNotCancelled()) {
                                reloadVideo(false);
                            }
                        }
                    });
                    thread.start();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, final int extra) {
                errorOccurred = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After the whole file is cached, an extra of -15 shows the unsupported
                        // dialog and other errors are dropped. Before that, an error is treated as
                        // running out of data, and the buffering progress dialog is shown.
                        if (downloadFinished) {
                            if (extra == -15) {
                                showDialogSafe(dialogNotSupported);
                            }
                            else {
                                // ignore this error
                                errorOccurred = false;
                            }
                        }
                        else {
                            showDialogSafe(dialogBuffering);
                            // Progress is seeded once, in KiB. A 10 MiB file with 3 MiB downloaded
                            // gives a max of 10240 and progress of 3072; updateBufferingProgress
                            // then keeps it current.
                            if (bufferingDialog.getProgress() == 0) {
                                bufferingDialog.setMax((int)(totalSize / 1024));
                                bufferingDialog.incrementProgressBy((int)(bytesDownloaded / 1024));
                            }
                        }
                    }
                });
                return true;
            }
        });

        String fileName = PathUtils.getFileName(mediaUri);
        // A file name that the utility marks unsupported gets the error dialog and no download.
        if (MimeUtils.isStreamingUnsupported(fileName)) {
            showDialogSafe(dialogNotSupported);
        }
        else {
            // Looks up the size off the UI thread. A failed lookup leaves info null and shows the
            // network error dialog.
            Thread getLengthThread = new Thread() {
                @Override
                public void run() {
                    long fileSize = -1;
                    FileEntry2 info = null;
                    try {
                        info = fileSystem.getFileEntry(mediaUri);
                        fileSize = info.size;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (info == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialogSafe(dialogNetworkError);
                            }
                        });
                        return;
                    }

                    // Assigned before the download starts because the copy loop compares against
                    // it.
                    totalSize = fileSize;
                    startDownloadThread(mediaUri, fileSize);
                }
            };
            getLengthThread.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The called method sets the cancelled flag, so the download and wait loops stop as
            // the activity is left.
            createDiskAnalysisShortcut();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in onRestoreInstanceState.
        outState.putInt("playback_position", playbackPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        playbackPosition = savedInstanceState.getInt("playback_position", 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackStarted) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            playbackPosition = videoView.getCurrentPosition();
        }
        if (isFinishing()) {
            activityFinishing = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackStarted) {
            videoView.seekTo(playbackPosition);
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels and interrupts the download thread, then removes the cached copy.
        cancelDownload();
        if ((cacheFile != null) && (cacheFile.exists())) {
            cacheFile.delete();
        }
        super.onDestroy();
    }

    private void cancelDownload() {
        cancelled = true;
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
        }
    }

    private void startDownloadThread(final String mediaUri, long totalSize) {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialogSafe(dialogLoading);
                        }
                    });
                    downloadToCache(mediaUri);
                }
                catch (IOException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (!cancelled) {
                                showDialogSafe(dialogTransportError);
                            }
                        }
                    });
                }
            }
        };
        downloadThread = new Thread(r);
        downloadThread.start();
    }

    /**
     * Copies the media stream into the cache file, updating the counters and checking playback
     * after each chunk. Failures opening the stream or creating the file show a dialog and return;
     * read and write errors propagate to the caller.
     */
    public void downloadToCache(String mediaUri) throws IOException {
        InputStream is = null;
        try {
            is = fileSystem.openInputStream(mediaUri);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (is == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (StreamingMediaPlayer.this != null && !activityFinishing) {
                        showDialogSafe(dialogNetworkError);
                    }
                }
            });
            return;
        }

        // Any earlier copy is deleted so the player never reads leftover bytes from a previous
        // file.
        cacheFile = new File(getCacheDir(), cacheFileName);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        try {
            File parent = cacheFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            cacheFile.createNewFile();
        }
        catch (IOException e) {
            handler.post(new Runnable() {
                public void run() {
                    showDialogSafe(dialogNoSdcard);
                }
            });
            return;
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(cacheFile);
            // Chunk of 262144 bytes, the same amount the completion listener waits for.
            int min = 256 * 1024;
            byte[] buffer = new byte[min];
            long totalReadLength = 0;

            while (true) {
                int n = is.read(buffer, 0, buffer.length);
                if (n < 0) break;

                // A single read may return fewer bytes, so this fills the chunk unless the stream
                // ends. As a result, every write but the last is a full chunk: a first read of
                // 8192 bytes is followed by reads into the remaining 253952.
                while (n < min) {
                    int n2 = is.read(buffer, n, buffer.length - n);
                    if (n2 < 0) break;
                    n += n2;
                }

                os.write(buffer, 0, n);
                totalReadLength += n;
                bytesDownloaded = totalReadLength;
                bytesBuffered += n;

                // With full chunks, the fifth chunk (1310720 bytes, the first total above 1 MiB)
                // posts the first playback start.
                maybeStartPlayback();
                updateBufferingProgress();

                // Stops on reaching the expected size or on cancel, even if the stream has more
                // data.
                if (bytesDownloaded >= totalSize || !isNotCancelled()) break;
            }
        }
        finally {
            // The nested finally closes the input stream even if closing the output throws.
            try {
                if (os != null) {
                    os.close();
                }
            }
            finally {
                is.close();
            }
        }

        // Only an uncancelled download marks completion and triggers the final reload.
        if (isNotCancelled()) {
            onDownloadFinished();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // showDialog calls this the first time an id is shown. The four error alerts cannot be
        // cancelled and finish the activity on OK.
        switch (id) {
            case dialogNetworkError:
                AlertDialog.Builder networkErrorBuilder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.message_error)
                        .setCancelable(false)
                        .setMessage(R.string.streaming_network_error)
                        .setPositiveButton(R.string.confirm_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        StreamingMediaPlayer.this.finish();
                                    }
                                });
                return networkErrorBuilder.create();
            case dialogNoSdcard:
                AlertDialog.Builder noSdcardBuilder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.message_error)
                        .setCancelable(false)
                        .setMessage(R.string.no_sdcard)
                        .setPositiveButton(R.string.confirm_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        StreamingMediaPlayer.this.finish();
                                    }
                                });
                return  noSdcardBuilder.create();
            case dialogTransportError:
                AlertDialog.Builder transportErrorBuilder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.message_error)
                        .setMessage(R.string.streaming_transport_error)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        StreamingMediaPlayer.this.finish();
                                    }
                                });
                return transportErrorBuilder.create();
            case dialogNotSupported:
                AlertDialog.Builder notSupportBuilder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.message_error)
                        .setCancelable(false)
                        .setMessage(R.string.streaming_not_support_error)
                        .setPositiveButton(R.string.confirm_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        StreamingMediaPlayer.this.finish();
                                    }
                                });
                return notSupportBuilder.create();
            case dialogBuffering:
                bufferingDialog = new ProgressDialog(this);
                bufferingDialog.setIcon(android.R.drawable.ic_dialog_alert);
                bufferingDialog.setTitle(R.string.streaming_buffering_title);
                bufferingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                bufferingDialog.setCancelable(false);
                bufferingDialog.setMessage(getText(R.string.streaming_buffering_text));
                // Cancel stops the download and leaves the player.
                bufferingDialog.setButton2(getText(R.string.confirm_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                cancelDownload();
                                StreamingMediaPlayer.this.finish();
                            }
                        });
                return bufferingDialog;
            case dialogLoading:
                // The reference lets startPlayback and reloadVideo check whether it is showing
                // before dismissing it.
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getText(R.string.progress_loading));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(true);
                return loadingDialog;
        }
        return null;
    }

    private boolean isNotCancelled() {
        if (cancelled) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the download thread after each chunk. Before playback, it posts the start once more
     * than 1 MiB is cached. Afterwards, if playing within 1000 ms of the known duration, it
     * reloads so new data becomes playable before the end is reached.
     */
    private void maybeStartPlayback() {
        // Player state exceptions raised during this check are ignored; the next chunk checks
        // again.
        try {
            if ((!playbackStarted) && (!playbackStartPosted) && (bytesDownloaded > 1024 * 1024)) {
                playbackStartPosted = true;
                startPlayback();
            }
            else if (playbackStarted) {
                if (videoView.isPlaying() && (videoView.getDuration() - videoView.getCurrentPosition() <= 1000)) {
                    reloadVideo(false);
                }
            }
        }
        catch (IllegalStateException e) {
        }
        catch (NullPointerException e) {
        }
    }

    /**
     * Posts to the UI thread, which dismisses the loading dialog, opens the cache file and plays
     * from 0.
     */
    private void startPlayback() {
        Runnable r = new Runnable() {
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    dismissDialog(dialogLoading);
                }
                videoView.setVideoPath(cacheFile.getAbsolutePath());
                beginPlayback();
            }
        };
        handler.post(r);
    }

    private boolean isDownloadComplete() {
        // Exact equality, so this is true only when every expected byte has been written.
        return bytesDownloaded == totalSize;
    }

    /**
     * Reopens the cache file at the current position so the player sees bytes written since it
     * last opened the file. Playback restarts if it was playing, if reloadFromBeginning is set, or
     * if the position has reached the duration.
     */
    private void reloadVideo(final boolean reloadFromBeginning) {
        handler.post(new Runnable() {
            public void run() {
                // After an error, reloading waits for the full file; onDownloadFinished then calls
                // again with reloadFromBeginning true.
                if (errorOccurred) {
                    if (!isDownloadComplete()) {
                        return;
                    }
                }

                if (bufferingDialog != null && bufferingDialog.isShowing()) {
                    dismissDialog(dialogBuffering);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    dismissDialog(dialogLoading);
                }

                final boolean playing = videoView.isPlaying();
                final int currentPosition = videoView.getCurrentPosition();
                if (playing) {
                    videoView.pause();
                }
                if (reloadFromBeginning && downloadFinished) {
                    videoView.resetPlayer();
                }
                videoView.setVideoPath(cacheFile.getAbsolutePath());
                videoView.seekTo(currentPosition);
                int d = videoView.getDuration();
                int c = videoView.getCurrentPosition();
                // A position at or past the duration means playback stalled at the end of the
                // cached data, so it is restarted.
                boolean nearEnd = (d - c <= 0);
                if (reloadFromBeginning || playing || nearEnd) {
                    videoView.start();
                    bytesBuffered = 0;
                }
            }
        });
    }

    /**
     * Called on the download thread after each chunk, so the dialog tracks the copy; 5 MiB shows
     * as 5120.
     */
    private void updateBufferingProgress() {
        long downloaded = bytesDownloaded;
        long total = totalSize;
        if (bufferingDialog != null && bufferingDialog.isShowing()) {
            // Progress is in KiB; max was set from totalSize when the dialog was first shown.
            bufferingDialog.setProgress((int)(bytesDownloaded / 1024));
        }
    }

    /**
     * Plays from the start and marks playback as begun, which enables the near-end check in
     * maybeStartPlayback.
     */
    private void beginPlayback() {
        videoView.seekTo(0);
        videoView.start();
        bytesBuffered = 0;
        playbackStarted = true;
    }

    private void onDownloadFinished() {
        downloadFinished = true;
        // After an earlier error the player has stopped, so the reload resets and restarts it;
        // otherwise it continues at the current position.
        reloadVideo(errorOccurred);
    }

    public void createDiskAnalysisShortcut() {
        cancelled = true;
        isNotCancelled();
    }

    /**
     * Skips the dialog once the activity is finishing; an exception from showDialog is printed and
     * swallowed.
     */
    public void showDialogSafe(int id) {
        try {
            if (!activityFinishing) {
                showDialog(id);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
