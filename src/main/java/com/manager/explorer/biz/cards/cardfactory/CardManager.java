package com.manager.explorer.biz.cards.cardfactory;

import org.json.JSONObject;

import controlfile.CmsResult;
import controlfile.CmsResultListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the cards of a page from the remote card config off the UI thread, keeps them, and tells
 * the listeners on the UI thread.
 */
public class CardManager {
    private static CardManager instance;

    public interface Listener {
        void onCardsLoaded(String page, List<JSONObject> cards);
    }

    private final Map<String, List<JSONObject>> pages = new ConcurrentHashMap<String, List<JSONObject>>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static synchronized CardManager getInstance() {
        if (instance == null) {
            instance = new CardManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The cards the page got last time, or null before its first load.
     */
    public List<JSONObject> getCards(String page) {
        return pages.get(page);
    }

    /**
     * Asks the card config for its latest data (the config server's, else the stored, else the
     * default) and hands the page's cards to the listeners on the UI thread.
     */
    public void loadCards(final String page) {
        final CardFactoryConfig config = CardFactoryConfig.getInstance();
        config.addListener(new CmsResultListener() {
            @Override
            public void onResult(CmsResult result) {
                config.removeListener(this);
                List<JSONObject> cards = config.getCards(page);
                pages.put(page, cards);
                for (Listener l : listeners) {
                    l.onCardsLoaded(page, cards);
                }
            }
        });
        config.loadData();
    }

    /**
     * Drops the page's cards, so it starts empty until it loads again.
     */
    public void reset(String page) {
        pages.remove(page);
    }
}
