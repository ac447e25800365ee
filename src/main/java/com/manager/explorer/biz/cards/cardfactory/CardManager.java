package com.manager.explorer.biz.cards.cardfactory;

import com.manager.explorer.util.BackgroundExecutor;

import org.json.JSONObject;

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

    public void loadCards(final String page) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CardFactoryConfig config = CardFactoryConfig.getInstance();
                config.fetchSync();
                final List<JSONObject> cards = config.getCards(page);
                pages.put(page, cards);
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener l : listeners) {
                            l.onCardsLoaded(page, cards);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the page's cards, so it starts empty until it loads again.
     */
    public void reset(String page) {
        pages.remove(page);
    }
}
