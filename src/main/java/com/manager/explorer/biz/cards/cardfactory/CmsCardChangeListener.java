package com.manager.explorer.biz.cards.cardfactory;

import java.util.List;

import controlfile.CmsCardData;

/**
 * Told when the cards of a feed change. By default the new cards replace the ones of the list
 * and the list is redrawn.
 */
public class CmsCardChangeListener {

    public void onCardsChanged(CardAdapter<?> adapter, List<CmsCardData> cards) {
        adapter.setCards(cards);
        adapter.refresh();
    }
}
