package com.manager.io.archive.sevenzip;

import android.content.Context;

/**
 * Checks that a plugin of the 7-Zip backend is there before an archive job needs it. The
 * backend ships with the app (see SevenZipLoader), so nothing is ever downloaded.
 */
public class SevenZipSupport {
    /** Reading the formats beyond plain zip. */
    public static final int ARCHIVE_PLUGIN = SevenZipLoader.DEFAULT;
    /** Encrypted entries. */
    public static final int CRYPTO_PLUGIN = SevenZipLoader.CRYPTO;

    /**
     * True when the plugin can be used. context may be null.
     */
    public static boolean checkPlugin(Context context, int plugin) {
        return SevenZipLoader.load(context, plugin);
    }

    /**
     * As checkPlugin; state[0] tells whether the plugin was installed just now, so that the job
     * has to be started again. With the backend in the app it never is.
     */
    public static boolean checkPluginWithState(Context context, int plugin, boolean[] state) {
        state[0] = false;
        return checkPlugin(context, plugin);
    }
}
