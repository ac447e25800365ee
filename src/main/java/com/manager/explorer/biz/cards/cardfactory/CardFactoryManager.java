package com.manager.explorer.biz.cards.cardfactory;

/**
 * Tells the card feeds that a screen showing them is about to open, so their cards are ready.
 */
public class CardFactoryManager {
    private static CardFactoryManager instance;

    public static synchronized CardFactoryManager getInstance() {
        if (instance == null) {
            instance = new CardFactoryManager();
        }
        return instance;
    }

    /**
     * Loads the cards of this feed (such as "lib_log", the recent-files log) ahead of its page.
     */
    public void notifyCard(String feedKey) {
        CardFeedManager.getInstance().preload(feedKey);
    }
}
