/*
 * Builds its view in code, an image filling a black frame with a spinner over it, then loads the
 * picture from the intent's data on a new thread. decode reads the picture's size first and then
 * the sampled bitmap, each read opening a fresh stream through open, which picks the content
 * resolver or FileSystem by the uri's scheme. The result is posted to the main thread through
 * handler, where it fills the image or, when null, ends the viewer through onLoadFailed.
 */
package com.manager.explorer.pop.app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.FileSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture the intent's data names: a local file, a content address or a file on a
 * server the file system reaches (http, ftp, smb...). The picture is read off the main thread,
 * scaled down to fit the screen; one that cannot be read is told with a toast and the viewer
 * closes.
 */
public class ViewImage21 extends BaseActivity {
    /**
     * Bound to the main looper, so results from the loading thread touch views only on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected ImageView imageView;
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setId(R.id.image_view);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        final Uri uri = getIntent().getData();
        if (uri == null) {
            onLoadFailed();
            return;
        }
        // The larger screen side, so the picture keeps enough detail whichever way the screen is
        // turned.
        final int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, maxSide);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The viewer may have been left while the picture loaded; the result is
                        // then dropped.
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (bitmap == null) {
                            onLoadFailed();
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private void onLoadFailed() {
        ToastHelper.show(this, R.string.image_load_failed, Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * The picture at uri, read twice: once for its size, then sampled so its longer side is
     * near maxSide. Null when it cannot be read or is no picture.
     */
    private Bitmap decode(Uri uri, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (!read(uri, bounds)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample while the halved picture would still reach maxSide. Example: longest
        // 4000, maxSide 1920: 4000/2 = 2000 is at least 1920, so 2; 4000/4 = 1000 is not, so it
        // stays 2 and the bitmap is 2000 on its longest side. A maxSide of 0 leaves it at 1.
        while (maxSide > 0 && longest / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        return readBitmap(uri, options);
    }

    private boolean read(Uri uri, BitmapFactory.Options bounds) {
        // With inJustDecodeBounds set only the size is read and no bitmap comes back; a size of 0
        // or less, left when the data is no picture or the stream could not be opened, means
        // failure.
        readBitmap(uri, bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    private Bitmap readBitmap(Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = open(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            return getContentResolver().openInputStream(uri);
        }
        // A file uri or a bare path gives just its path; any other scheme passes the whole uri as
        // a string, so FileSystem also gets the server address.
        String path = scheme == null || "file".equals(scheme) ? uri.getPath() : uri.toString();
        return FileSystem.getInstance(this).openInputStream(path);
    }
}
