/*
 * Checks, under Robolectric, when the rating prompt of FileExplorerActivity appears and where its
 * stars lead. Before each test the active network is given internet capability. deleteTwice builds
 * a folder of three files and deletes two of them through the file bar, asserting the prompt is
 * absent after the first delete and present after the second. rate then sets the stars, presses
 * the bottom button and returns the next activity intent the application started. The explorer
 * field carries the window from deleteTwice into the test that keeps deleting.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J36: the rate prompt after the counted actions; stars route to the store or to feedback. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /** The prompt needs the device online. */
    @org.junit.Before
    public void online() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Attaches the internet capability to the current active network, so connectivity queries
        // made by the app see the device online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Set by deleteTwice, so shownOnceOnlyAfterItIsShown can delete the third file in the same
     * window.
     */
    private FileExplorerActivity explorer;

    /**
     * Deletes two files of a folder through the main window's file bar (More, Delete): the
     * second delete brings the prompt.
     */
    private Dialog deleteTwice() throws Exception {
        File docs = new File(Device.primaryStorage(100L << 30, 40L << 30), "Docs");
        // Three files, so after the two deletes one row is left for the third test to delete.
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            BrowseTest.write(new File(docs, name), 5);
        }
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        Screens.waitUntil(() -> RecycleBinTest.names(explorer).size() == 3);
        RecycleBinTest.pickForRow(explorer, 0, "Delete");
        Screens.waitUntil(() -> RecycleBinTest.names(explorer).size() == 2);
        // After one delete the latest dialog is not the prompt, because the count of actions has
        // not been reached yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        RecycleBinTest.pickForRow(explorer, 0, "Delete");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RatingDialog);
        return ShadowDialog.getLatestDialog();
    }

    private Intent rate(float stars) throws Exception {
        Dialog dialog = deleteTwice();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.feedback_rating_bar)).setRating(stars);
        dialog.findViewById(R.id.feedback_bottom_btn).performClick();
        // Runs the work the click posted to the main looper before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Consumes and returns the intent the application started, or null if there was none.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOpenTheStorePage() throws Exception {
        Intent intent = rate(5f);
        assertTrue(String.valueOf(intent.getData()), String.valueOf(intent.getData()).contains("details?id="));
    }

    @Test
    public void threeStarsOpenFeedback() throws Exception {
        Intent intent = rate(3f);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
    }

    @Test
    public void shownOnceOnlyAfterItIsShown() throws Exception {
        Dialog first = deleteTwice();
        first.dismiss();
        RecycleBinTest.pickForRow(explorer, 0, "Delete");
        Screens.waitUntil(() -> RecycleBinTest.names(explorer).isEmpty());
        // Compares identity, not equality: the third delete showed no newer dialog, so the
        // dismissed prompt is still the latest one.
        assertTrue(first == ShadowDialog.getLatestDialog());
    }
}
