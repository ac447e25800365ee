package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.manager.explorer.pop.app.scene.show.dialog.SceneDialogActivity;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.ui.navigation.ADUnlockActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.LockManager;
import controlfile.PremiumManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J35: locked features stay locked and prompt until the partner app is installed or premium is bought. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @After
    public void tearDown() {
        BillingClient.clearPurchases();
    }

    @Test
    public void unpaidLockedFeatureStaysLockedAndShowsItsUnlockDialog() throws Exception {
        UnlockManager.getInstance().init();
        ADUnlockActivity activity = Robolectric.buildActivity(ADUnlockActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ad_unlock_recyclerview);
        Screens.layout(activity.getWindow().getDecorView());
        assertEquals(5, list.getAdapter().getItemCount());
        TextView button = (TextView) list.getChildAt(0).findViewById(R.id.unlock_card_btn);
        assertEquals(activity.getString(R.string.ad_unlock_btn_text), button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SceneDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LockManager.getInstance().isLocked("lock_dawn_theme"));
    }

    @Test
    public void installingThePartnerAppReleasesItsLock() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lock_SMB2", "com.partner.smb").commit();
        UnlockManager.getInstance().init();
        assertTrue(LockManager.getInstance().isLocked("lock_SMB2"));

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.partner.smb";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.partner.smb")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockManager.getInstance().isLocked("lock_SMB2"));
        assertTrue(LockManager.getInstance().isLocked("lock_theme"));
    }

    @Test
    public void afterTheTestsOwnPurchasePremiumFeaturesOpen() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        UnlockManager.getInstance().init();
        assertTrue(LockManager.getInstance().isLocked("lock_theme"));

        BillingClient.addPurchase(new Purchase(
                "{\"productId\":\"es_premiun_global1m_1211\",\"orderId\":\"GPA.test-1\",\"purchaseToken\":\"tok1\"}",
                "sig", BillingClient.SkuType.SUBS));
        PremiumManager.getInstance().checkLicense(true, null);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitUntil(() -> PremiumManager.getInstance().isPremium());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockManager.getInstance().isLocked("lock_theme"));
        assertFalse(LockManager.getInstance().isLocked("lock_nomedia"));
    }
}
