package com.ads.overlay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * STAND-IN for the ad network SDK's overlay-ad action (com.ads.overlay), which these machines
 * cannot reach: what a tap on a shown overlay ad does, here opening the ad's click link.
 */
public class OverlayAction {
    private final String clickUrl;

    public OverlayAction(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /** Opens the click link; an ad without one, or without an app to open it, does nothing. */
    public void perform(Context context) {
        if (clickUrl == null || clickUrl.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
