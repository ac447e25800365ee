package com.manager.explorer.dlna;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.Logger;

import java.util.Locale;

/**
 * Plays a media URI that a sender cast to this device, in the player the system picks for its
 * type.
 */
public class ESMediaPlayers {

    public static void play(String uri) {
        Uri data = Uri.parse(uri);
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri);
        String type = ext == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type != null) {
            intent.setDataAndType(data, type);
        } else {
            intent.setData(data);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            FileExplorerApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("ESMediaPlayers", "no player for " + uri);
        }
    }
}
