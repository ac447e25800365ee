/*
 * Fetches each feed's text through CmsDataCenter, turns it into cards via CardFactory, drops
 * dismissed or unusable ones, sorts by seq, stores the list under the feed key and passes a copy
 * to that key's listeners. The feeds map and the listeners map each lock on themselves, so neither
 * lock is held while listeners run. Dismissed and acted ids live in preferences and outlast both
 * maps. getCards returns null until preload for that key has delivered data, and dismiss changes
 * only feeds that have already loaded.
 */
package com.manager.explorer.biz.cards.cardfactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import controlfile.CmsCardData;
import controlfile.CmsDataCenter;
import controlfile.FunctionCardData;

/**
 * The card feeds of the app's pages. A feed is the remote-config entry of its key: a JSON array
 * of cards, or an object holding it under "cards". Dismissed cards and cards the user acted on
 * are remembered in the "card_feed" preferences; dismissed ones are left out of their feed.
 */
public class CardFeedManager {

    public interface FeedListener {
        void onFeedChanged(String feedKey, List<CmsCardData> cards);
    }

    private static final String PREFS_NAME = "card_feed";
    private static final String KEY_CLOSED = "closed_cards";
    private static final String KEY_ACTED = "acted_cards";

    private static CardFeedManager instance;

    private final Context context;
    private final Map<String, List<CmsCardData>> feeds = new HashMap<String, List<CmsCardData>>();
    private final Map<String, List<FeedListener>> listeners = new HashMap<String, List<FeedListener>>();

    private CardFeedManager(Context context) {
        this.context = context;
    }

    public static synchronized CardFeedManager getInstance() {
        // A new Application object gets a fresh manager, with empty feeds and listeners, instead
        // of keeping one bound to the old context.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new CardFeedManager(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    /**
     * Fetches the feed and hands its cards to the feed's listeners on the UI thread.
     */
    public void preload(final String feedKey) {
        CmsDataCenter.requestData(feedKey, new CmsDataCenter.DataCallback() {
            @Override
            public void onDataArrive(String cacheKey, String response) {
                List<CmsCardData> cards = parse(feedKey, response);
                // A later load of the same key replaces the earlier list whole. The put comes
                // before notifyListeners so that its getCards call sees the new list.
                synchronized (feeds) {
                    feeds.put(feedKey, cards);
                }
                notifyListeners(feedKey);
            }
        });
    }

    /**
     * The cards of a feed loaded so far, or null before its first load.
     */
    public List<CmsCardData> getCards(String feedKey) {
        synchronized (feeds) {
            List<CmsCardData> cards = feeds.get(feedKey);
            // Callers get a copy, so they cannot change the stored list; only dismiss removes from
            // it.
            return cards == null ? null : new ArrayList<CmsCardData>(cards);
        }
    }

    public void addListener(String feedKey, FeedListener listener) {
        synchronized (listeners) {
            List<FeedListener> list = listeners.get(feedKey);
            if (list == null) {
                // Copy-on-write lets notifyListeners loop over the list outside the lock while
                // other calls add or remove, and a listener that removes itself inside its
                // callback does not break that loop.
                list = new CopyOnWriteArrayList<FeedListener>();
                listeners.put(feedKey, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(String feedKey, FeedListener listener) {
        synchronized (listeners) {
            List<FeedListener> list = listeners.get(feedKey);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Takes the card out of its feed for good.
     */
    public void dismiss(CmsCardData card) {
        // The id is saved even when the feed is not loaded yet, so the next parse of that feed
        // leaves the card out.
        addId(KEY_CLOSED, card.getCardId());
        String feedKey = card.getSource();
        boolean removed;
        synchronized (feeds) {
            List<CmsCardData> cards = feeds.get(feedKey);
            // Removal goes through List.remove, that is by equals. A feed never loaded gives
            // false, and then no listener is told.
            removed = cards != null && cards.remove(card);
        }
        if (removed) {
            notifyListeners(feedKey);
        }
    }

    /**
     * Remembers that the user followed the card's button.
     */
    public void markActed(CmsCardData card) {
        addId(KEY_ACTED, card.getCardId());
    }

    public boolean isActed(String cardId) {
        return getIds(KEY_ACTED).contains(cardId);
    }

    private void notifyListeners(String feedKey) {
        List<FeedListener> list;
        synchronized (listeners) {
            // Only the lookup holds the lock; the callbacks run after it is released.
            list = listeners.get(feedKey);
        }
        if (list == null) {
            return;
        }
        // All listeners of one call get the same copy.
        List<CmsCardData> cards = getCards(feedKey);
        for (FeedListener l : list) {
            l.onFeedChanged(feedKey, cards);
        }
    }

    /**
     * The cards a renderer draws, that are valid, meant for the user and not dismissed, in seq
     * order. Text that is not JSON gives no cards.
     */
    private List<CmsCardData> parse(String feedKey, String text) {
        List<CmsCardData> cards = new ArrayList<CmsCardData>();
        if (TextUtils.isEmpty(text)) {
            return cards;
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            // {"cards":[...]} gives its array and a bare [...] gives itself. A string or number
            // gives null, and so an empty result.
            JSONArray array = value instanceof JSONObject ? ((JSONObject) value).optJSONArray("cards")
                    : value instanceof JSONArray ? (JSONArray) value : null;
            if (array == null) {
                return cards;
            }
            // The closed set is read once per parse, not once per card.
            Set<String> closed = getIds(KEY_CLOSED);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                CmsCardData card = CardFactory.getInstance().createCardData(feedKey, json);
                // A card is skipped when its type is unknown (null), it is invalid, it is not
                // meant for the user, or its id was dismissed.
                if (card == null || !card.isValid() || !card.isUserVisible() || closed.contains(card.getCardId())) {
                    continue;
                }
                if (card instanceof FunctionCardData && !((FunctionCardData) card).isEnabled()) {
                    continue;
                }
                cards.add(card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sort runs even after an exception, so cards read before the failure are kept.
        // Collections.sort is stable, so seqs 3, 1, 3 come out as 1, 3, 3 with the two 3s in feed
        // order.
        Collections.sort(cards, new Comparator<CmsCardData>() {
            @Override
            public int compare(CmsCardData a, CmsCardData b) {
                return a.getSeq() < b.getSeq() ? -1 : (a.getSeq() == b.getSeq() ? 0 : 1);
            }
        });
        return cards;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> getIds(String key) {
        // The set from getStringSet must not be changed, so a copy is returned. That also makes
        // addId save a new set object.
        return new HashSet<String>(getPrefs().getStringSet(key, Collections.<String>emptySet()));
    }

    private void addId(String key, String cardId) {
        // A card without an id cannot be remembered, so it comes back on the next parse even after
        // a dismiss.
        if (TextUtils.isEmpty(cardId)) {
            return;
        }
        Set<String> ids = getIds(key);
        ids.add(cardId);
        getPrefs().edit().putStringSet(key, ids).apply();
    }
}
