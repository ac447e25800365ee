package com.manager.explorer.biz.cards.cardfactory;

import controlfile.CmsCardData;

/**
 * What a card's buttons act on: the list that shows the card.
 */
public interface CardHost {
    /**
     * The card's button was tapped; action is where it leads (a path or a web address).
     */
    void onCardAction(CmsCardData card, String action);

    /**
     * The card was dismissed and is not shown again.
     */
    void onCardClose(CmsCardData card);
}
