package com.manager.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Drives the screen as a device would: lets queued work run, lays the window out at phone size,
 * and draws it into a PNG.
 */
public final class Screens {
    private Screens() {
    }

    public static void layout(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /**
     * Waits until the explorer's page shows its list, then lays the window out.
     */
    public static void waitForList(FileExplorerActivity explorer) throws InterruptedException {
        View progress = explorer.findViewById(R.id.progressView);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (progress.getVisibility() != View.VISIBLE) {
                break;
            }
            Thread.sleep(10);
        }
        layout(explorer.getWindow().getDecorView());
    }

    public static File save(View decor, String name) throws Exception {
        layout(decor);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    public static void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }
}
