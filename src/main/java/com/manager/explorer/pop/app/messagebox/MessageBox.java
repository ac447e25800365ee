/*
 * Pulls the message list through CmsDataLoader and tracks which messages the user has read.
 * pullMessages starts loadData; parseResponse turns the JSON into Messages, and processResult
 * keeps it as the current list and tells the listener of unread ones. Read ids live in the
 * "message_box" preferences, apart from the list, so hasUnread compares the current ids with them
 * and onEntryClicked adds every current id to them.
 */
package com.manager.explorer.pop.app.messagebox;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import controlfile.CmsDataLoader;
import controlfile.CmsResult;

/**
 * The message box fed by remote config: a list of messages ({"messages":[{"id":..,"title":..}]}).
 * It keeps which messages were read (in preferences "message_box") and tells its listener when
 * unread ones arrive and when all were read.
 */
public class MessageBox extends CmsDataLoader {

    public interface Listener {
        void onNewMessage(String title);

        void onReadAll(boolean readAll);
    }

    /**
     * The messages of one pull, newest first.
     */
    public static class Messages extends CmsResult {
        public final List<String> ids = new ArrayList<String>();
        public final List<String> titles = new ArrayList<String>();

        @Override
        public void parseJson(JSONObject json) {
            super.parseJson(json);
            JSONArray list = json.optJSONArray("messages");
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.optJSONObject(i);
                // Messages with no id are dropped together with their title, so ids and titles
                // keep the same index: titles.get(0) belongs to ids.get(0).
                if (m != null && m.optString("id").length() > 0) {
                    ids.add(m.optString("id"));
                    titles.add(m.optString("title"));
                }
            }
        }
    }

    private static final String PREFS = "message_box";
    private static final String KEY_READ = "read_ids";

    private Listener listener;
    private Messages messages;

    public MessageBox(String cacheKey) {
        super(cacheKey, true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Asks for the current messages; the listener hears of unread ones when they arrive.
     */
    public void pullMessages() {
        loadData();
    }

    @Override
    protected CmsResult parseResponse(String response, int source, boolean result) {
        try {
            Messages parsed = new Messages();
            parsed.parseJson(new JSONObject(response));
            return parsed;
        } catch (Exception e) {
            onError(e);
            return null;
        }
    }

    @Override
    protected CmsResult processResult(CmsResult result) {
        if (result instanceof Messages) {
            messages = (Messages) result;
            // Each pull that has any unread message fires onNewMessage with the first title, even
            // if the same unread messages were reported before.
            if (hasUnread() && listener != null) {
                listener.onNewMessage(getLatestTitle());
            }
        }
        return result;
    }

    public boolean hasUnread() {
        if (messages == null) {
            return false;
        }
        Set<String> read = getReadIds();
        for (String id : messages.ids) {
            if (!read.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public String getLatestTitle() {
        // Null before any pull has arrived or when the list is empty.
        return messages == null || messages.titles.isEmpty() ? null : messages.titles.get(0);
    }

    /**
     * The user opened the message box: every message counts as read.
     */
    public void onEntryClicked(boolean hadBadge) {
        if (messages != null) {
            Set<String> read = getReadIds();
            // Ids of messages no longer in the list stay in the read set, so a message that comes
            // back is not unread again.
            read.addAll(messages.ids);
            prefs().edit().putStringSet(KEY_READ, read).apply();
        }
        if (listener != null) {
            // onReadAll(true) fires even when no list has arrived yet.
            listener.onReadAll(true);
        }
    }

    private Set<String> getReadIds() {
        // A copy is returned because the set preferences hand out must not be changed; callers add
        // to the copy and store it back.
        return new HashSet<String>(prefs().getStringSet(KEY_READ, new HashSet<String>()));
    }

    private SharedPreferences prefs() {
        return FileExplorerApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
