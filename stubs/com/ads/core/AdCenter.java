package com.ads.core;

import android.content.Context;

/**
 * STAND-IN for the ad network SDK (com.ads.core), which these machines cannot reach. It starts
 * at once and never has an ad to fill: every load reports no fill.
 */
public class AdCenter {
    public static final int INIT_OK = 0;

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
}
