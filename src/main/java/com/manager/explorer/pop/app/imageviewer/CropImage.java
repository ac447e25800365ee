/*
 * Shows the picture from the intent's data and, on OK, writes one or two crops of it as PNG files
 * at the paths the intent gives. onCreate decodes the picture once into source, which every crop
 * reuses; Cancel, or any failed save, ends with RESULT_CANCELED.
 */
package com.manager.explorer.pop.app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.manager.explorer.pop.esclasses.BaseActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture at the intent's data to the aspectX:aspectY ratio around its centre, scales it to
 * outputX x outputY and writes it to "customSave1"; with "crop2Direction" the turned crop
 * (aspectY:aspectX, outputY x outputX) goes to "customSave2" too. OK returns RESULT_OK.
 */
public class CropImage extends BaseActivity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When hasPermission is false, nothing further is set up here: no title, layout or
        // decoding.
        if (!hasPermission()) {
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        source = decode(getIntent().getData());
        // A missing uri, a stream that cannot be opened or data that is no picture all end here
        // with a toast.
        if (source == null) {
            Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.crop_image);
        ((ImageView) findViewById(R.id.crop_image_view)).setImageBitmap(source);
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(saveCrops() ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private boolean saveCrops() {
        // Missing extras fall back in a chain: the output size to the picture's size, then the
        // ratio to the output size, so a bare intent crops nothing and rewrites the whole picture.
        int outX = getIntent().getIntExtra("outputX", source.getWidth());
        int outY = getIntent().getIntExtra("outputY", source.getHeight());
        int aspectX = getIntent().getIntExtra("aspectX", outX);
        int aspectY = getIntent().getIntExtra("aspectY", outY);
        // The second crop is tried only once the first is saved; a crop2Direction request without
        // customSave2 reports failure even though the first file was written.
        if (!save(crop(aspectX, aspectY, outX, outY), getIntent().getStringExtra("customSave1"))) {
            return false;
        }
        if (getIntent().getBooleanExtra("crop2Direction", false)) {
            return save(crop(aspectY, aspectX, outY, outX), getIntent().getStringExtra("customSave2"));
        }
        return true;
    }

    /**
     * The largest centred part of the picture with the ratio ax:ay, scaled to outX x outY.
     */
    private Bitmap crop(int ax, int ay, int outX, int outY) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        // Tries the full width first with the height the ratio asks for; the long cast keeps w *
        // ay from overflowing int. Example: 1000x600 at 1:1 asks 1000 tall, more than 600, so the
        // height becomes 600 and the width 600.
        int ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        // The crop is centred: in the example it starts at x 200, y 0. Math.max keeps each side at
        // least 1 when a thin ratio rounds one side down to 0.
        Bitmap part = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        return Bitmap.createScaledBitmap(part, outX, outY, true);
    }

    private boolean save(Bitmap bitmap, String path) {
        if (path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality 100 has no effect; compress's own result is
            // returned, and the stream is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
