package com.manager.explorer.pop.app.shortcut;

import android.support.v4.content.pm.ShortcutManagerCompat;

import com.manager.explorer.pop.FileExplorerApplication;

import org.json.JSONException;
import org.json.JSONObject;

import controlfile.CmsDataLoader;
import controlfile.CmsResult;
import controlfile.EncodedKeys;

/**
 * Knows whether the launcher takes pinned shortcuts, and which shortcuts the remote config
 * allows: its JSON names a shortcut id with false to leave that shortcut out.
 */
public class ShortcutManager extends CmsDataLoader {
    public static final String shortcutId = ShortcutHelper.shortcutId;
    private static ShortcutManager instance;
    private CmsResult config;

    private ShortcutManager() {
        super(EncodedKeys.SHORTCUT, true);
    }

    public static synchronized ShortcutManager getInstance() {
        if (instance == null) {
            instance = new ShortcutManager();
        }
        return instance;
    }

    @Override
    protected CmsResult parseResponse(String response, int source, boolean cache) {
        CmsResult result = new CmsResult();
        try {
            result.parseJson(new JSONObject(response));
        } catch (JSONException e) {
            onError(e);
            return null;
        }
        return result;
    }

    @Override
    protected CmsResult processResult(CmsResult result) {
        if (result != null) {
            config = result;
        }
        return super.processResult(result);
    }

    /**
     * True when the launcher can pin a shortcut and the remote config does not turn the shortcut
     * with this id off.
     */
    public boolean canCreateShortcut(String id) {
        CmsResult current = config;
        if (current != null && current.json != null && !current.json.optBoolean(id, true)) {
            return false;
        }
        return ShortcutManagerCompat.isRequestPinShortcutSupported(FileExplorerApplication.getInstance());
    }
}
