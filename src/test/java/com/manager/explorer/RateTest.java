package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.RateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private Dialog deleteTwice(Activity activity) {
        RateHelper.handleDeleteFile(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        RateHelper.handleDeleteFile(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Intent rate(float stars) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = deleteTwice(activity);
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.feedback_rating_bar)).setRating(stars);
        dialog.findViewById(R.id.feedback_bottom_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        Intent intent = rate(5f);
        assertTrue(String.valueOf(intent.getData()), String.valueOf(intent.getData()).contains("details?id="));
    }

    @Test
    public void threeStarsOpenFeedback() {
        Intent intent = rate(3f);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
    }

    @Test
    public void shownOnceOnlyAfterItIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog first = deleteTwice(activity);
        first.dismiss();
        RateHelper.handleDeleteFile(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first == ShadowDialog.getLatestDialog());
    }
}
