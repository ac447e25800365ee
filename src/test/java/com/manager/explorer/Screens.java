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

    /**
     * Lets the main looper and background work run until the condition holds (at most 10 s).
     */
    public static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Prints the view tree with ids, classes and texts (for writing tests).
     */
    public static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + (v.hasOnClickListeners() ? " [click]" : ""));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * The root view of the window added last, such as an overlay.
     */
    public static View topWindow() {
        android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        return global.getRootView(names[names.length - 1]);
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
