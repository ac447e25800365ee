package com.manager.explorer.biz.cards.cardfactory;

import org.json.JSONObject;

import controlfile.CardRenderer;
import controlfile.CmsCardData;
import controlfile.FunctionCardData;
import controlfile.FunctionCardRenderer;
import controlfile.PermissionCardData;
import controlfile.PermissionCardRenderer;
import controlfile.RecommendCardData;
import controlfile.RecommendCardRenderer;
import controlfile.ShareCardData;
import controlfile.ShareCardRenderer;
import controlfile.TipCardData;
import controlfile.TipCardRenderer;

/**
 * The card types a feed can hold: parses a card of each type and makes its renderer. Each type has
 * a list view type of its own, from 1000 up, apart from the view types of the list's other rows.
 */
public class CardFactory {
    /**
     * View type of a row that is not a card.
     */
    public static final int NO_CARD = -1000;
    private static final int VIEW_TYPE_BASE = 1000;
    private static final String[] TYPES = {"function", "tip", "share", "permission", "recommend"};

    private static CardFactory instance;

    public static synchronized CardFactory getInstance() {
        if (instance == null) {
            instance = new CardFactory();
        }
        return instance;
    }

    /**
     * A new renderer for a card view type, or null when the view type is not a card's.
     */
    public CardRenderer getCard(int viewType) {
        int index = viewType - VIEW_TYPE_BASE;
        if (index < 0 || index >= TYPES.length) {
            return null;
        }
        String type = TYPES[index];
        if ("function".equals(type)) {
            return new FunctionCardRenderer(type);
        } else if ("tip".equals(type)) {
            return new TipCardRenderer(type);
        } else if ("share".equals(type)) {
            return new ShareCardRenderer(type);
        } else if ("recommend".equals(type)) {
            return new RecommendCardRenderer(type);
        }
        return new PermissionCardRenderer(type);
    }

    /**
     * The view type of a card type, or NO_CARD for a type no renderer draws.
     */
    public int getViewType(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return VIEW_TYPE_BASE + i;
            }
        }
        return NO_CARD;
    }

    /**
     * The card a feed entry describes, by its "type"; null for a type the app does not draw.
     */
    public CmsCardData createCardData(String source, JSONObject json) {
        String type = json.optString("type");
        if ("function".equals(type)) {
            return new FunctionCardData(source, json);
        } else if ("tip".equals(type)) {
            return new TipCardData(source, json);
        } else if ("share".equals(type)) {
            return new ShareCardData(source, json);
        } else if ("permission".equals(type)) {
            return new PermissionCardData(source, json);
        } else if ("recommend".equals(type)) {
            return new RecommendCardData(source, json);
        }
        return null;
    }
}
