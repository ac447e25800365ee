/*
 * Opens the file send page from the main window and follows its link for phones without the app to
 * the share activity. It then checks that activity's address field against the device's local
 * address on port 8080.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.manager.explorer.pop.app.filetransfer.ApkShareActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.NetworkUtil;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Sending the app itself to a phone without it: the share screen brings the hotspot up and shows
 * the address its server gives the APK at.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkShareTest {

    @Test
    public void shareScreenShowsTheAddressOnceTheHotspotIsUp() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("filesend://");
        // The link is created after the page loads, so it is waited for before the click.
        Screens.waitUntil(() -> explorer.findViewById(R.id.tv_no_install_es) != null);

        explorer.findViewById(R.id.tv_no_install_es).performClick();
        Intent next = shadowOf(explorer).getNextStartedActivity();
        assertEquals(ApkShareActivity.class.getName(), next.getComponent().getClassName());
        // Runs the recorded intent through a real activity lifecycle, since Robolectric only
        // records started activities.
        ActivityController<ApkShareActivity> share = Robolectric.buildActivity(ApkShareActivity.class, next).setup();
        try {
            EditText address = share.get().findViewById(R.id.apk_share_ip);
            assertEquals("http://" + NetworkUtil.getLocalIpAddress() + ":8080", address.getText().toString());
        } finally {
            // Tears the share activity down even when the assertion fails.
            share.pause().stop().destroy();
        }
    }
}
