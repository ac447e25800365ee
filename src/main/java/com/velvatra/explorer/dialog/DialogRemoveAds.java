/*
 * Shows a dialog that offers the remove-ads in-app purchase and keeps the purchase state in sync
 * through a BillingProcessor from the anjlab billing library. onCreate finds the views, sets the
 * close and buy handlers, then creates and initializes the processor. Once billing is ready, or a
 * purchase completes, the owned state of the remove-ads product is written to PreferencesUtils,
 * and the app is restarted if it is owned. The processor sits in a static field, so other code can
 * reach it through getBillingProcess and release it through onDestroyRemoveAds after the dialog is
 * gone.
 */
package com.velvatra.explorer.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.velvatra.explorer.AdsPeriod;
import com.velvatra.explorer.KeyPurchaseUtils;
import com.velvatra.explorer.PreferencesUtils;
import com.velvatra.explorer.ToolsAll;

public class DialogRemoveAds extends Dialog {

    /**
     * This field is static so that it outlives the dialog and can be reached from
     * getBillingProcess and onDestroyRemoveAds. Each onCreate overwrites it with a new processor.
     */
    @SuppressLint("StaticFieldLeak")
    public static BillingProcessor mBillingProcess;

    private ImageButton mBtnClose;
    @SuppressLint("StaticFieldLeak")
    private Activity mContext;
    private RelativeLayout mBtnRemoveAds;
    private TextView txtViewMoreDetail;


    public DialogRemoveAds(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The layout is looked up by name at runtime, so if dialog_remove_ads is renamed,
        // getIdentifier returns 0 and setContentView fails.
        setContentView(mContext.getResources().getIdentifier("dialog_remove_ads", "layout", mContext.getPackageName()));

        // actionView sets listeners on the buttons that initView finds, so this order must hold.
        initView();
        actionView();
        initPurchase();

        if (!BillingProcessor.isIabServiceAvailable(mContext)) {
            Toast.makeText(mContext, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT).show();
        }

        // The guard is needed because Context.getDrawable(int) exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setBackgroundDrawable(mContext.getDrawable(ToolsAll.getIdColor(mContext, "transparent_color")));
        }


    }

    private void initPurchase() {
        mBillingProcess = new BillingProcessor(mContext, KeyPurchaseUtils.getLicenseKey(), new BillingProcessor.IBillingHandler() {

            // Runs after a purchase flow finishes. It asks the processor whether the remove-ads
            // product is owned rather than relying on productId, stores that flag, and marks
            // billing in AdsPeriod before a possible restart.
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                boolean isPurchasedRemoveAds = mBillingProcess.isPurchased(KeyPurchaseUtils.getIdRemoveAds());
                PreferencesUtils.setPurchaseRemoveAds(mContext, isPurchasedRemoveAds);
                Log.e("ES_FILE ", "onProductPurchased RemoveAds: " + isPurchasedRemoveAds);
                AdsPeriod.setBilling(mContext, true);
                // restartApp ends this process, so nothing after it runs.
                if (isPurchasedRemoveAds) {
                    restartApp();

                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.e("ES_FILE", "onPurchaseHistoryRestored RemoveAds");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.e("ES_FILE", "onBillingError RemoveAds");
            }

            // Runs once the billing connection is ready. If the dialog is opened after an earlier
            // purchase, it finds the product owned, stores true and restarts the app at once.
            @Override
            public void onBillingInitialized() {
                boolean isPurchasedRemoveAds = mBillingProcess.isPurchased(KeyPurchaseUtils.getIdRemoveAds());
                PreferencesUtils.setPurchaseRemoveAds(mContext, isPurchasedRemoveAds);
                if (isPurchasedRemoveAds) {
                    restartApp();
                }
            }
        });
        // The callbacks above fire only after initialize starts the connection.
        mBillingProcess.initialize();
    }

    /**
     * Consumes the remove-ads purchase, after which the product is no longer owned and can be
     * bought again. Does nothing while mBillingProcess is null.
     */
    public void restoreIAP() {
        if (mBillingProcess != null) {
            mBillingProcess.consumePurchase(KeyPurchaseUtils.getIdRemoveAds());
        }
    }

    private void actionView() {

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Dismisses only while the dialog is showing and its Activity is not
                    // finishing. Any exception from the window is logged rather than thrown.
                    if (isShowing() && !mContext.isFinishing()) {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ES_FILE: ", "try catch dialog remove ads " + e.getMessage());
                }
            }
        });
        mBtnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the purchase flow when the product is already owned. A null processor also
                // makes the tap do nothing.
                if (mBillingProcess != null && !mBillingProcess.isPurchased(KeyPurchaseUtils.getIdRemoveAds())) {
                    mBillingProcess.purchase(mContext, KeyPurchaseUtils.getIdRemoveAds(), KeyPurchaseUtils.getLicenseKey());
                }
            }
        });
    }


    // Schedules a relaunch of the app shortly after killing the current process
    private void restartApp() {
        Intent mStartActivity;
        mStartActivity = new Intent(mContext, NewSplashActivity.class);

        // The fixed request code combined with FLAG_CANCEL_CURRENT replaces any pending restart
        // intent left by an earlier call.
        int mPendingIntentId = 123456;

        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm, a non-wakeup type, fires 100 ms from now. AlarmManager keeps it outside
        // this process, so it still fires after System.exit.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }


    private void initView() {
        mBtnRemoveAds = findViewById(mContext.getResources().getIdentifier("btn_removeAdsNow", "id", mContext.getPackageName()));

        mBtnClose = findViewById(mContext.getResources().getIdentifier("btn_close_removeAds", "id", mContext.getPackageName()));

    }

    /**
     * Returns null until a DialogRemoveAds has been shown, because initPurchase runs from
     * onCreate.
     */
    public static BillingProcessor getBillingProcess() {
        return mBillingProcess;
    }

    /**
     * Releases the shared processor but keeps the field set, so getBillingProcess still returns
     * the released instance.
     */
    public static void onDestroyRemoveAds() {
        try {
            if (mBillingProcess != null) {
                mBillingProcess.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
