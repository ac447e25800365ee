package com.manager.explorer.biz.cards.cardfactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote card config: for each page, the cards it shows, as {"<page>": [card, ...]}.
 */
public class CardFactoryConfig extends JsonConfigLoader {
    private static CardFactoryConfig instance;

    public static synchronized CardFactoryConfig getInstance() {
        if (instance == null) {
            instance = new CardFactoryConfig();
        }
        return instance;
    }

    private CardFactoryConfig() {
        super(EncodedKeys.CARD_FACTORY);
    }

    /**
     * The cards of the page in the latest config; empty when there are none.
     */
    public List<JSONObject> getCards(String page) {
        List<JSONObject> cards = new ArrayList<JSONObject>();
        JSONObject json = getDataJson();
        JSONArray array = json == null ? null : json.optJSONArray(page);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject card = array.optJSONObject(i);
                if (card != null) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }
}
