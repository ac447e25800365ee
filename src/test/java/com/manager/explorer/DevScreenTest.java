/*
 * Checks the developer screen's two buttons on a Robolectric device that has a Play Store, primary
 * storage and all files access granted. Each button's label is read and the button is clicked. The
 * intent it started is then taken from the activity's shadow and compared by class name. The
 * target is built from that same intent to show it opens. The premium page is polled until its
 * product list exists, and the developer screen is then saved as an image.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.manager.explorer.pop.TestActivity;
import com.manager.explorer.pop.app.analysis.daily.NewFileDailyActivity;
import com.manager.explorer.pop.app.premium.newui.NewPremiumActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The developer screen (TestActivity): its buttons open the flows they name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevScreenTest {

    @Test
    public void buttonsOpenTheDailyReportAndThePremiumPage() throws Exception {
        Store.installPlayStore();
        // 8L << 30 is 8 GiB total and 4L << 30 is 4 GiB free; the shift is done on a long so 8 ×
        // 1,073,741,824 does not overflow int.
        Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        // setup() runs the activity through create, start and resume, so its buttons exist before
        // they are looked up.
        TestActivity dev = Robolectric.buildActivity(TestActivity.class).setup().get();

        Button report = dev.findViewById(R.id.test_daily_report);
        assertEquals("Daily report", report.getText().toString());
        report.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the later call
        // after the premium click sees only that button's intent.
        Intent next = shadowOf(dev).getNextStartedActivity();
        assertEquals(NewFileDailyActivity.class.getName(), next.getComponent().getClassName());
        // Building the started activity from the very intent, and finding its list view, shows the
        // daily report actually opens with what the button sent.
        assertNotNull(Robolectric.buildActivity(NewFileDailyActivity.class, next).setup().get()
                .findViewById(R.id.daily_app_list_view));

        Button premium = dev.findViewById(R.id.test_pay_dialog);
        assertEquals("Premium page", premium.getText().toString());
        premium.performClick();
        next = shadowOf(dev).getNextStartedActivity();
        assertEquals(NewPremiumActivity.class.getName(), next.getComponent().getClassName());
        NewPremiumActivity page = Robolectric.buildActivity(NewPremiumActivity.class, next).setup().get();
        // The product list may only appear after asynchronous work in the page, so it is polled
        // rather than checked once.
        Screens.waitUntil(() -> page.findViewById(R.id.premium_skus) != null);
        Screens.save(dev, "dev_screen");
    }
}
