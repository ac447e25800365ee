package com.manager.explorer.pop.app.openscreenad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ads.core.AdCenter;
import com.manager.explorer.statistics.StatisticsManager;

/**
 * Asks the ad network for the open-screen ad and reports either the creative or that none came.
 * Nothing is reported after destroy.
 */
public abstract class SplashAdLoader {
    private static final String PLACEMENT = "open_screen";
    private boolean destroyed;

    public abstract void onNoAd();

    public abstract void onAdLoaded(SplashAdData.SplashAdCreative creative);

    public void load() {
        AdCenter.loadSplash(PLACEMENT, new AdCenter.SplashListener() {
            @Override
            public void onNoFill() {
                if (!destroyed) {
                    onNoAd();
                }
            }

            @Override
            public void onLoaded(String adId, String imageUrl, String clickUrl) {
                if (!destroyed) {
                    onAdLoaded(new SplashAdData.SplashAdCreative(adId, imageUrl, clickUrl));
                }
            }
        });
    }

    /**
     * Opens the ad's page in the browser and records the click with the ad and creative ids.
     */
    public void onAdClick(Context context, String clickUrl, String adId, String creativeId) {
        StatisticsManager.getInstance().logEvent("splash_ad_click", adId + "/" + creativeId);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
