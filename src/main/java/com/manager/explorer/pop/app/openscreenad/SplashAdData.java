/*
 * Holds one open-screen ad creative as SplashAdLoader builds it from the ad network's callback:
 * the ad id, the image URL and the click URL.
 */
package com.manager.explorer.pop.app.openscreenad;

/**
 * What the ad network returns for the open-screen slot.
 */
public class SplashAdData {
    public static class SplashAdCreative {
        public final String adId;
        public final String imageUrl;
        public final String clickUrl;

        public SplashAdCreative(String adId, String imageUrl, String clickUrl) {
            this.adId = adId;
            this.imageUrl = imageUrl;
            this.clickUrl = clickUrl;
        }
    }
}
