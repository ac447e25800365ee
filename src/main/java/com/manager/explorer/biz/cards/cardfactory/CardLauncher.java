package com.manager.explorer.biz.cards.cardfactory;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the targets of cards: a web or store link, a video channel, a social page.
 */
public class CardLauncher {

    /**
     * Opens the link in the app that handles it; false when none does.
     */
    public static boolean openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean openYoutubeChannel(Context context, String channelId) {
        return openLink(context, "https://www.youtube.com/channel/" + channelId);
    }

    public static boolean openFacebookPage(Context context, String pageId) {
        return openLink(context, "https://www.facebook.com/" + pageId);
    }
}
