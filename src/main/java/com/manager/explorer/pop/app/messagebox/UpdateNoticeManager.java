/*
 * Parses the CMS update-notice payload into an UpdateNotice. It is registered as a singleton
 * loader under UPDATE_NOTICE. Empty input, a null fetch result or malformed JSON all produce a
 * notice with empty fields and no forced update.
 */
package com.manager.explorer.pop.app.messagebox;

import android.text.TextUtils;

import controlfile.CmsResult;
import controlfile.CmsDataLoader;
import controlfile.EncodedKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNoticeManager extends CmsDataLoader {

    private static final UpdateNoticeManager INSTANCE = new UpdateNoticeManager();

    /**
     * A single shared default notice is returned for empty input and for a null fetch result.
     */
    private static final UpdateNotice EMPTY_NOTICE = new UpdateNotice();

    private UpdateNoticeManager() {
        super(EncodedKeys.UPDATE_NOTICE);
    }

    @Override
    protected CmsResult parseResponse(String response, int eKey, boolean fromCache) {
        return parseNotice(response, eKey, fromCache);
    }

    public static UpdateNoticeManager getInstance() {
        return INSTANCE;
    }

    protected UpdateNotice parseNotice(String source, int scene, boolean cache) {
        if (TextUtils.isEmpty(source)) {
            return EMPTY_NOTICE;
        }
        return new UpdateNotice(source);
    }

    public UpdateNotice getNotice() {
        CmsResult data = fetchSync();
        if (data == null) {
            return EMPTY_NOTICE;
        }
        // The cast holds because parseResponse only ever returns the result of parseNotice.
        return (UpdateNotice) data;
    }

    public static class UpdateNotice extends CmsResult {
        private final boolean forced;
        public final String title;
        public final String message;
        public final String packageName;

        private UpdateNotice() {
            forced = false;
            title = "";
            message = "";
            packageName = "";
        }

        private UpdateNotice(String source) {
            JSONObject json;
            try {
                json = new JSONObject(source);
            } catch (JSONException e) {
                // Malformed JSON falls back to an empty object, so every field gets its default
                // value instead of throwing.
                json = new JSONObject();
            }
            forced = json.optBoolean("force");
            title = json.optString("title", "");
            message = json.optString("message", "");
            packageName = json.optString("package");
        }

        public boolean isForceUpdate() {
            // A forced update needs a package name as well. For example, {"force":true} with no
            // "package" field gives false.
            return forced && !TextUtils.isEmpty(packageName);
        }

    }
}
