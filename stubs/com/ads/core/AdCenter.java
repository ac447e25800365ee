package com.ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the ad network SDK (com.ads.core), which these machines cannot reach. It starts
 * at once and has no ad to fill: every load reports no fill, unless a test's own call
 * (setTestFill) says a placement has one.
 */
public class AdCenter {
    public static final int INIT_OK = 0;

    /** Status reported for a placement that has no ad. */
    public static final String STATUS_NO_FILL = "no_fill";

    /** Status of a placement whose ad is loaded and not yet shown. */
    public static final String STATUS_LOADED = "loaded";

    /** Status of a placement whose loaded ad was shown. */
    public static final String STATUS_SHOWN = "shown";

    /** Last load status of each interstitial placement. */
    private static final Map<String, String> loadStatus = new HashMap<>();

    /** Placements a test said have an ad. Nothing else adds one. */
    private static final Set<String> testFills = new HashSet<>();

    /** For tests only: the network has (or has no) ad for the placement. */
    public static void setTestFill(String placement, boolean fill) {
        synchronized (loadStatus) {
            if (fill) {
                testFills.add(placement);
            } else {
                testFills.remove(placement);
            }
        }
    }

    /** For tests only: forgets every fill and status a test caused. */
    public static void clearTestState() {
        synchronized (loadStatus) {
            testFills.clear();
            loadStatus.clear();
        }
    }

    /** Last status of the placement (no_fill, loaded, shown), or null when it was never loaded. */
    public static String getStatus(String placement) {
        synchronized (loadStatus) {
            return loadStatus.get(placement);
        }
    }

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

    /** Loads an interstitial for the placement; without a fill it is recorded as no fill. */
    public static void loadAds(Activity activity, String placement) {
        synchronized (loadStatus) {
            loadStatus.put(placement, testFills.contains(placement) ? STATUS_LOADED : STATUS_NO_FILL);
        }
    }

    /** Shows the placement's interstitial if one was loaded. Returns whether an ad was shown. */
    public static boolean showAds(Activity activity, String placement) {
        synchronized (loadStatus) {
            if (!STATUS_LOADED.equals(loadStatus.get(placement))) {
                return false;
            }
            loadStatus.put(placement, STATUS_SHOWN);
            return true;
        }
    }

    /**
     * Fills the container with a banner. Without a fill the container stays hidden and the listener
     * is told there is no ad.
     */
    public static void showBanner(String placement, Activity activity, LinearLayout container, NTBNListener listener) {
        boolean fill;
        synchronized (loadStatus) {
            fill = testFills.contains(placement);
            loadStatus.put(placement, fill ? STATUS_SHOWN : STATUS_NO_FILL);
        }
        if (fill) {
            if (container != null) {
                container.removeAllViews();
                TextView ad = new TextView(activity);
                ad.setText("Ad");
                container.addView(ad);
                container.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onFinish(true, STATUS_SHOWN);
            }
            return;
        }
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onFinish(false, STATUS_NO_FILL);
        }
    }
}
