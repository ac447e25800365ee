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
     * The config until the server sends one: the message box's own messages.
     */
    @Override
    protected String getDefaultValue() {
        return "{\"enable\":true,\"name\":\"card_factory\",\"datas\":{\"message_box_list\":["
                + "{\"id\":\"welcome\",\"title\":\"Welcome\","
                + "\"message\":\"Browse, copy and share the files on your phone, cards and network places.\"},"
                + "{\"id\":\"analysis\",\"title\":\"What fills your storage\","
                + "\"message\":\"Storage analysis shows the biggest folders, files and apps.\"}]}}";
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
