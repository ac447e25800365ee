/*
 * Puts up to two overlay views over other apps through the window manager of the application
 * context: a bubble at the right edge and a timed card at the top centre. Both views use the same
 * non-focusable, translucent overlay parameters. The bubble and card fields record what is on
 * screen, so open, close and show can be called repeatedly without adding a view twice or removing
 * one that is gone. The card's timeout runs on a main-looper handler, and a tap on either view
 * starts NewSplashActivity with a bundle that names the log action.
 */
package com.manager.explorer.ui.floatingwindows;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.FileEntity;

/**
 * The floating window over other apps: a bubble while the window is open, and a card for a new
 * file that has just arrived. Tapping either opens the recent-files log. Nothing is shown
 * without the permission to draw over other apps.
 */
public class FloatSource {
    /** The "input" the log page is opened with from here. */
    public static final String INPUT_SOURCE = "floatwindow";
    /**
     * How long a card stays up, in milliseconds; screenshot and camera files get twice this, 10000
     * ms.
     */
    private static final long CARD_MS = 5000;

    /**
     * The shared instance is rebuilt whenever the application object differs from instanceApp, so
     * it never keeps a window manager or context from an earlier application object.
     */
    private static FloatSource instance;
    private static Context instanceApp;

    private final Context context;
    private final WindowManager windowManager;
    /**
     * Bound to the main looper, so hideCard runs on the UI thread whatever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever no bubble is on screen; open uses this to refuse a second bubble.
     */
    private View bubble;
    private View card;
    /**
     * One Runnable object for all cards, so removeCallbacks in removeCard can cancel the pending
     * timeout of whichever card is up.
     */
    private final Runnable hideCard = new Runnable() {
        @Override
        public void run() {
            removeCard();
        }
    };

    private FloatSource(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized FloatSource getInstance() {
        Context app = FileExplorerApplication.getInstance();
        // Identity comparison: a different application object, not an equal one, forces a new
        // instance.
        if (instance == null || instanceApp != app) {
            instance = new FloatSource(app);
            instanceApp = app;
        }
        return instance;
    }

    /**
     * Checked on each call rather than cached, because the user can grant or revoke the permission
     * in system settings at any time.
     */
    private boolean canDraw() {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Wrap-content size, the overlay window type and FLAG_NOT_FOCUSABLE keep the view small and
     * leave key input, including Back, with the app underneath.
     */
    private WindowManager.LayoutParams params(int gravity) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = gravity;
        return lp;
    }

    /**
     * Shows the bubble at the screen's edge.
     */
    public void open() {
        // A second open is a no-op. Without the permission the system refuses to add an overlay
        // window, so nothing is attempted.
        if (bubble != null || !canDraw()) {
            return;
        }
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.float_bubble);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null path: the log opens without a file to point at.
                openLog(null);
            }
        });
        windowManager.addView(view, params(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        bubble = view;
    }

    /**
     * Removes the bubble and any card.
     */
    public void close() {
        // removeCard also cancels the pending timeout, so no stale hideCard runs after close.
        removeCard();
        if (bubble != null) {
            windowManager.removeView(bubble);
            bubble = null;
        }
    }

    /**
     * Shows a card for the file for a few seconds; action 0 is a created file, 1 a changed one.
     */
    public void show(final FileEntity info, int action, boolean isScreenshotOrCamera) {
        if (!canDraw()) {
            return;
        }
        // Removing the old card and its timer first keeps at most one card on screen, and stops
        // the earlier timeout from closing this new card early.
        removeCard();
        // No parent: the window manager becomes the view's parent in addView.
        View view = ThemedLayoutInflater.wrap(context).inflate(R.layout.float_new_file, null);
        ((ImageView) view.findViewById(R.id.float_icon)).setImageResource(iconOf(info.getCategory()));
        ((TextView) view.findViewById(R.id.float_title)).setText(info.getName());
        ((TextView) view.findViewById(R.id.float_subtitle)).setText(FileSizeFormatter.formatSize(info.getSize()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is taken down before the log opens, so it does not sit over the new
                // screen.
                removeCard();
                openLog(info.getPath());
            }
        });
        windowManager.addView(view, params(Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        card = view;
        // The time of this show is saved in AppSettings2.
        AppSettings2.getInstance().setLastFloatShowTime(System.currentTimeMillis());
        // Pictures from the camera or screenshots stay twice as long: the user is likely to look.
        handler.postDelayed(hideCard, isScreenshotOrCamera ? CARD_MS * 2 : CARD_MS);
    }

    private void removeCard() {
        // The timer is cancelled even when no card is up, so a timeout can never outlive its card.
        handler.removeCallbacks(hideCard);
        if (card != null) {
            windowManager.removeView(card);
            card = null;
        }
    }

    /**
     * Categories 1, 2, 3, 5 and 6 have their own icons; 4 and any other value get the document
     * icon.
     */
    private static int iconOf(int category) {
        switch (category) {
            case 1:
                return R.drawable.icon_nt_img;
            case 2:
                return R.drawable.icon_nt_music;
            case 3:
                return R.drawable.icon_nt_video;
            case 5:
                return R.drawable.icon_nt_zip;
            case 6:
                return R.drawable.icon_nt_app;
            default:
                return R.drawable.icon_nt_document;
        }
    }

    /**
     * Builds the bundle with action "show_file_log" and INPUT_SOURCE, and adds "path" only when
     * one is given. A null path leaves the key absent rather than set to null.
     */
    private void openLog(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show_file_log");
        bundle.putString("input", INPUT_SOURCE);
        if (path != null) {
            bundle.putString("path", path);
        }
        Intent launch = new Intent(context, NewSplashActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as the
        // application. CLEAR_TOP finishes any activities above an existing NewSplashActivity in
        // its task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("key_extra_bundle", bundle);
        context.startActivity(launch);
    }
}
