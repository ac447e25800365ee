package com.manager.explorer.ui.guesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.view.ViewGroup;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's saved gestures, one per action, kept in the file "gestures" of the app's files
 * folder. A gesture's name is the action it runs: "open_folder" followed by a folder's path, or
 * the path of a page such as "book://" (see GestureActionAdapter).
 */
public class GestureStore {
    /**
     * Whether drawing a gesture runs its action; follows the setting of the gesture screen.
     */
    public static boolean gestureEnabled;
    /**
     * A drawn gesture runs the action of the best match only when it scores above this.
     */
    private static final double MIN_SCORE = 2.0;

    private static GestureLibrary library;
    private static Context loadedFor;

    /**
     * True once the store of the running application was read.
     */
    public static synchronized boolean isLoaded() {
        return library != null && loadedFor == FileExplorerApplication.getInstance();
    }

    public static synchronized void load() {
        Context context = FileExplorerApplication.getInstance();
        library = GestureLibraries.fromFile(new File(context.getFilesDir(), "gestures"));
        library.load();
        loadedFor = context;
        gestureEnabled = AppSettings.getInstance().isGestureEnabled();
    }

    private static GestureLibrary getLibrary() {
        if (!isLoaded()) {
            load();
        }
        return library;
    }

    /**
     * The names (actions) of the saved gestures, sorted.
     */
    public static synchronized List<String> getNames() {
        List<String> names = new ArrayList<String>(getLibrary().getGestureEntries());
        Collections.sort(names);
        return names;
    }

    public static synchronized Gesture getGesture(String name) {
        List<Gesture> gestures = getLibrary().getGestures(name);
        return gestures == null || gestures.isEmpty() ? null : gestures.get(0);
    }

    /**
     * Saves the gesture for the action, in place of the one it had; false when the file could
     * not be written.
     */
    public static synchronized boolean save(String name, Gesture gesture) {
        GestureLibrary lib = getLibrary();
        lib.removeEntry(name);
        lib.addGesture(name, gesture);
        return lib.save();
    }

    /**
     * Removes the action's gesture; false when the file could not be written.
     */
    public static synchronized boolean remove(String name) {
        GestureLibrary lib = getLibrary();
        lib.removeEntry(name);
        return lib.save();
    }

    /**
     * Lets the user draw gestures over the main window's pages (while gestures are on): the
     * pages are put inside a gesture pad, and a drawn gesture that matches a saved one opens its
     * folder or page. Scrolling strokes (mostly vertical) still reach the pages.
     */
    public static void attach(final FileExplorerActivity activity, ViewGroup pages) {
        GestureOverlayView overlay = new GestureOverlayView(activity) {
            @Override
            public boolean isEnabled() {
                return AppSettings.getInstance().isGestureEnabled();
            }
        };
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
        overlay.setEventsInterceptionEnabled(true);
        overlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView view, Gesture gesture) {
                String action = recognize(gesture);
                if (action != null) {
                    activity.openPath(action.startsWith("open_folder") ? action.substring("open_folder".length()) : action);
                }
            }
        });
        ViewGroup parent = (ViewGroup) pages.getParent();
        int index = parent.indexOfChild(pages);
        ViewGroup.LayoutParams params = pages.getLayoutParams();
        parent.removeView(pages);
        overlay.addView(pages, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(overlay, index, params);
    }

    /**
     * The action of the saved gesture the drawn one matches best, or null when none is close
     * enough.
     */
    public static synchronized String recognize(Gesture gesture) {
        ArrayList<Prediction> predictions = getLibrary().recognize(gesture);
        if (predictions == null || predictions.isEmpty() || predictions.get(0).score < MIN_SCORE) {
            return null;
        }
        return predictions.get(0).name;
    }
}
