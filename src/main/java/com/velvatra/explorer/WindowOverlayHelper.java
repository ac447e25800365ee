package com.velvatra.explorer;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ads.overlay.OverlayAction;

/**
 * Takes a full-window overlay ad off the window manager, for the overlay's click handlers.
 */
final class WindowOverlayHelper {

    private WindowOverlayHelper() {
    }

    /** Removes the overlay's container if it is still on the window. */
    static void removeOverlayView(ViewGroup container, WindowManager windowManager, Context context) {
        if (container != null && windowManager != null && container.isAttachedToWindow()) {
            windowManager.removeView(container);
        }
    }

    /** The user closed the overlay: it goes away without its action. */
    static void dismissOverlay(ViewGroup container, WindowManager windowManager, Context context) {
        removeOverlayView(container, windowManager, context);
    }

    /** The user tapped the ad: the overlay goes away and the ad's action runs. */
    static void handleOverlayAction(ViewGroup container, WindowManager windowManager, Context context, OverlayAction action) {
        removeOverlayView(container, windowManager, context);
        if (action != null && context != null) {
            action.perform(context);
        }
    }
}
