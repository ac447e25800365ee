/*
 * Drives the gesture feature end to end. On the gesture manager screen it turns the switch on,
 * picks an action from a dialog, then draws and saves a stroke. It then replays strokes over the
 * main window's page container to see whether they navigate. Every stroke comes from stroke, which
 * turns a polyline into one DOWN, evenly spaced MOVEs 10 ms apart and an UP. draw adds a 2 s clock
 * advance after the stroke. pinch builds two-pointer events to flip a folder's layout, and
 * GestureStore is read directly to confirm what was saved or deleted.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.app.GestureManageActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.guesture.GestureStore;
import com.manager.explorer.view.ExplorerPage;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /** An "L": down, then right. */
    private static final float[][] L_SHAPE = {{100, 100}, {100, 300}, {300, 300}};
    /** A "Z": right, down-left, right. */
    private static final float[][] Z_SHAPE = {{100, 100}, {300, 100}, {100, 300}, {300, 300}};

    @Test
    public void savedGestureOpensItsPageInTheMainWindow() throws Exception {
        // Each test sets up storage and all-files access before setup() runs any activity.
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        GestureManageActivity manage = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
        Screens.layout(manage.getWindow().getDecorView());
        // With the switch off, the empty view explains how to turn gestures on.
        assertEquals("Gestures are off. Turn them on with the switch.", emptyText(manage));

        // Switch on, "Add gesture", pick Libraries > Documents, draw an L and save it.
        ((CheckBox) manage.findViewById(R.id.switchWidget)).setChecked(true);
        // Checking the switch updates the empty text at once, before any gesture exists.
        assertEquals("No gestures yet. Add one from the menu.", emptyText(manage));
        // Group 1 of the action dialog holds "Documents"; addGesture finds the row inside the
        // group by its title, so only the group index is positional.
        addGesture(manage, 1, "Documents", L_SHAPE);
        Screens.layout(manage.getWindow().getDecorView());
        ListView list = manage.findViewById(R.id.listview);
        // One saved gesture gives exactly one row, and the row is named after the chosen action.
        assertEquals(1, list.getChildCount());
        assertEquals("Documents", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Drawing the L over the main window's pages opens the documents page; a Z matches nothing.
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The GestureOverlayView is the parent of page_container, so strokes sent to it pass over
        // the pages.
        GestureOverlayView pad = (GestureOverlayView) explorer.findViewById(R.id.page_container).getParent();
        // The Z goes first: with only an L saved it must match nothing, and the tab stays on home.
        draw(pad, Z_SHAPE);
        assertTrue(explorer.getCurrentTab().isHome());
        draw(pad, L_SHAPE);
        Screens.waitUntil(() -> "book://".equals(explorer.getCurrentPath()));
    }

    @Test
    public void gesturesOffOrDeletedRunNothing() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        GestureManageActivity manage = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
        CheckBox on = manage.findViewById(R.id.switchWidget);
        on.setChecked(true);
        addGesture(manage, 2, "Storage analysis", L_SHAPE);
        assertEquals(List.of("analysis://"), GestureStore.getNames());

        // Off: the list hides the gesture and drawing it in the main window does nothing.
        on.setChecked(false);
        Screens.layout(manage.getWindow().getDecorView());
        // With the switch off the adapter reports zero rows, although GestureStore still holds the
        // gesture.
        assertEquals(0, ((ListView) manage.findViewById(R.id.listview)).getAdapter().getCount());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The same pad is used again after the delete below, so the off state and the deletion are
        // both checked against one window.
        GestureOverlayView pad = (GestureOverlayView) explorer.findViewById(R.id.page_container).getParent();
        draw(pad, L_SHAPE);
        assertTrue(explorer.getCurrentTab().isHome());

        // On again, the row's delete removes it.
        on.setChecked(true);
        Screens.layout(manage.getWindow().getDecorView());
        ((ListView) manage.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.delete).performClick();
        // The row's delete button empties the store directly.
        assertEquals(List.of(), GestureStore.getNames());
        draw(pad, L_SHAPE);
        assertTrue(explorer.getCurrentTab().isHome());
    }

    @Test
    public void pinchSwitchesTheFolderBetweenGridAndList() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        // Docs holds the single file a.txt, so the listing has one name to wait for.
        BrowseTest.write(new File(root, "Docs/a.txt"), 5);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(new File(root, "Docs").getAbsolutePath());
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of("a.txt")));
        ExplorerPage page = explorer.getCurrentPage();
        // The folder opens in list type, so the first pinch has a known starting point.
        assertEquals(ExplorerPage.PAGE_TYPE_LIST, page.getPageType());

        // Spreading the fingers from 100 to 300 px apart moves the page to type 0; pinching from
        // 300 back to 100 returns it to list type.
        pinch(page.getRecyclerView(), 100, 300);
        assertEquals(0, page.getPageType());
        pinch(page.getRecyclerView(), 300, 100);
        assertEquals(ExplorerPage.PAGE_TYPE_LIST, page.getPageType());
    }

    private static String emptyText(GestureManageActivity manage) {
        return ((TextView) manage.findViewById(R.id.empty)).getText().toString();
    }

    /**
     * "Add gesture" in the menu, the action in the group given, then the drawing.
     */
    private static void addGesture(GestureManageActivity manage, int group, String action, float[][] shape) throws Exception {
        // Invalidating and idling rebuilds the options menu for the current switch state before
        // item 0 is read.
        manage.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(manage).getOptionsMenu();
        assertEquals("Add gesture", menu.getItem(0).getTitle().toString());
        assertTrue(shadowOf(manage).clickMenuItem(menu.getItem(0).getItemId()));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog after "Add gesture" is the action picker.
        Dialog actions = ShadowDialog.getLatestDialog();
        ExpandableListView list = actions.findViewById(R.id.listview);
        // The group is expanded and then laid out, so its child rows exist and have flat
        // positions.
        list.expandGroup(group);
        Screens.layout(actions.getWindow().getDecorView());
        // The child's packed position is mapped to its flat index in the expanded list, which
        // performItemClick expects.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group,
                indexOf(list, group, action)));
        // The click passes a null view and uses the flat position as the id.
        list.performItemClick(null, flat, flat);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Choosing an action opens a separate editor dialog, so the latest dialog must have
        // changed.
        assertNotEquals(actions, edit);
        assertEquals(action, ((TextView) edit.findViewById(R.id.gesture_action_name)).getText().toString());
        View save = edit.findViewById(R.id.base_dialog_button_right);
        // Save stays disabled until a stroke lands on the overlay, and is enabled right after it.
        assertTrue(!save.isEnabled());
        stroke(edit.findViewById(R.id.gesture_overlay), shape);
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving closes the editor.
        assertTrue(!edit.isShowing());
    }

    private static int indexOf(ExpandableListView list, int group, String title) {
        // Each child row is built fresh through getChildView with no view to reuse, and its text1
        // is compared with the title.
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            View row = list.getExpandableListAdapter().getChildView(group, i, false, null, list);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                return i;
            }
        }
        // A title that is not in the group fails the test here instead of clicking a wrong row.
        throw new AssertionError("no action " + title);
    }

    /**
     * One stroke through the points, in steps of 10 px, then waits until the pad has handled it.
     */
    private static void draw(View pad, float[][] points) {
        stroke(pad, points);
        // Advancing the main looper by 2 s lets work posted with a delay after the UP run before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void stroke(View pad, float[][] points) {
        // All events share one down time; event times count on from it.
        long down = SystemClock.uptimeMillis();
        long t = down;
        pad.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            float x0 = points[i - 1][0], y0 = points[i - 1][1], x1 = points[i][0], y1 = points[i][1];
            // Each segment is cut into steps of about 10 px. An L segment of 200 px gives 20
            // moves. The Z diagonal, hypot(200, 200) ≈ 282.8, truncates to 28. max keeps at least
            // one step for a zero-length segment.
            int steps = (int) Math.max(1, Math.hypot(x1 - x0, y1 - y0) / 10);
            for (int s = 1; s <= steps; s++) {
                // Each MOVE comes 10 ms after the last, so the L's 40 moves end at down + 400.
                t += 10;
                pad.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                        x0 + (x1 - x0) * s / steps, y0 + (y1 - y0) * s / steps, 0));
            }
        }
        float[] last = points[points.length - 1];
        // The UP comes 10 ms after the last move, at the final point.
        pad.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /**
     * Two fingers on a horizontal line, their distance going from one value to the other.
     */
    private static void pinch(ViewGroup target, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1, both fingers, are reused for every multi-pointer event.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down alone at (200, 400) as a plain single-pointer DOWN.
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 400, 0));
        for (int step = 0; step <= 10; step++) {
            // The distance is interpolated over 11 events; from 100 to 300, step 5 gives 200.
            float distance = from + (to - from) * step / 10;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                // Pointer 0 stays at x = 200 and pointer 1 sits at 200 + distance, both on y =
                // 400, so only the horizontal spread changes.
                coords[i].x = i == 0 ? 200 : 200 + distance;
                coords[i].y = 400;
            }
            // Step 0 announces the second finger as POINTER_DOWN, with index 1 in the
            // pointer-index bits; later steps are MOVEs.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Event time rises 10 ms per step, so the last move is at down + 100.
            target.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, action, 2, props, coords,
                    0, 0, 1f, 1f, 0, 0, 0, 0));
        }
        // A single-pointer UP at down + 200 ends the gesture, and idling runs whatever it posted.
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 200, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
