package com.ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the ad network SDK (com.ads.core), which these machines cannot reach. It starts
 * at once and never has an ad to fill: every load reports no fill.
 */
public class AdCenter {
    public static final int INIT_OK = 0;

    /** Status reported for a placement that has no ad. */
    public static final String STATUS_NO_FILL = "no_fill";

    /** Last load status of each interstitial placement. */
    private static final Map<String, String> loadStatus = new HashMap<>();

    public interface InitCallback {
        void onCallBack(int code);
    }

    public interface SplashListener {
        void onNoFill();

        void onLoaded(String adId, String imageUrl, String clickUrl);
    }

    public static void init(Context context, InitCallback callback) {
        callback.onCallBack(INIT_OK);
    }

    public static void loadSplash(String placement, SplashListener listener) {
        listener.onNoFill();
    }

    /** Loads an interstitial for the placement; the network has none, so it is recorded as no fill. */
    public static void loadAds(Activity activity, String placement) {
        synchronized (loadStatus) {
            loadStatus.put(placement, STATUS_NO_FILL);
        }
    }

    /** Shows the placement's interstitial if one was loaded. Returns whether an ad was shown. */
    public static boolean showAds(Activity activity, String placement) {
        synchronized (loadStatus) {
            String status = loadStatus.get(placement);
            return status != null && !STATUS_NO_FILL.equals(status);
        }
    }

    /**
     * Fills the container with a banner. Without a fill the container stays hidden and the listener
     * is told there is no ad.
     */
    public static void showBanner(String placement, Activity activity, LinearLayout container, NTBNListener listener) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onFinish(false, STATUS_NO_FILL);
        }
    }
}
