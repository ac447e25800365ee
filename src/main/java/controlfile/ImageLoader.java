package controlfile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from a URL or a local path into image views off the UI thread. Loading waits
 * while paused, such as during a fling.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Object pauseLock = new Object();
    private static boolean paused;

    /**
     * Shows the placeholder at once and the picture once it has loaded; a picture that fails to
     * load leaves the placeholder.
     */
    public static void loadImage(final ImageView view, final String url, int placeholderRes) {
        view.setImageResource(placeholderRes);
        view.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitIfPaused();
                final Bitmap bitmap = decode(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        try {
            if (url.startsWith("/")) {
                return BitmapFactory.decodeFile(url);
            }
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public static void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }
}
