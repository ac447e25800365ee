/*
 * Builds launcher intents that carry a shortcut id and asks the launcher to pin them. The intent
 * passed to createShortcut must come from buildIntent, or at least carry the same "shortcut_id"
 * extra, because the shortcut's id is read back from that extra.
 */
package com.manager.explorer.pop.app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Pins launcher shortcuts into the app.
 */
public class ShortcutHelper {
    public static final String shortcutId = "disk_analysis";

    /**
     * The id rides in the "shortcut_id" extra, which createShortcut reads back as the shortcut's
     * id.
     */
    public static Intent buildIntent(Context context, Class<?> target, String id) {
        Intent intent = new Intent(context, target);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("shortcut_id", id);
        return intent;
    }

    /**
     * Asks the launcher to pin the shortcut; the intent's "shortcut_id" extra is its id.
     */
    public static boolean createShortcut(Context context, Intent intent, String title, Intent.ShortcutIconResource icon) {
        // The icon's resource name is resolved to an id; a name that doesn't exist gives 0.
        int iconId = context.getResources().getIdentifier(icon.resourceName, null, null);
        // An intent without the extra gives a null id here.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, intent.getStringExtra("shortcut_id"))
                .setIntent(intent)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, iconId))
                .build();
        // The result only says whether the pin request was accepted; with a null callback the app
        // gets no notice of whether the user actually pinned it.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
