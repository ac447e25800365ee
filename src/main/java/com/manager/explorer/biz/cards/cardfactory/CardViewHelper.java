package com.manager.explorer.biz.cards.cardfactory;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CmsCardData;
import controlfile.FunctionCardData;
import controlfile.ImageLoaderHelper;

/**
 * Fills the views of a card layout. A layout key names the layout a renderer inflates; "tip" cards
 * use the layout with a second button that dismisses the card.
 */
public class CardViewHelper {
    private static final String KEY_TWO_BUTTONS = "tip";

    public static int getLayoutId(String layoutKey) {
        return hasExtraButton(layoutKey) ? R.layout.card_item_two_button : R.layout.card_item;
    }

    public static boolean hasExtraButton(String layoutKey) {
        return KEY_TWO_BUTTONS.equals(layoutKey);
    }

    /**
     * The main button shows text and leads to the card's action; without text it is hidden.
     */
    public static void bindButton(View v, final CmsCardData data, final CardHost host, String text, String layoutKey) {
        TextView button = (TextView) v.findViewById(R.id.btn);
        if (button == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {
                    host.onCardAction(data, data instanceof FunctionCardData ? ((FunctionCardData) data).getAction() : null);
                }
            }
        });
    }

    /**
     * The second button dismisses the card.
     */
    public static void bindExtraButton(View v, final CmsCardData data, final CardHost host, String layoutKey) {
        View button = v.findViewById(R.id.btn_extra);
        if (button == null || !hasExtraButton(layoutKey)) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {
                    host.onCardClose(data);
                }
            }
        });
    }

    /**
     * The button of a card the user has not acted on yet stands out.
     */
    public static boolean shouldDecorateButton(String cardId) {
        return !TextUtils.isEmpty(cardId) && !CardFeedManager.getInstance().isActed(cardId);
    }

    public static void decorateButton(Activity activity, TextView button) {
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(activity.getResources().getColor(R.color.button_text));
        button.setBackgroundColor(activity.getResources().getColor(R.color.button_bg));
    }

    public static void setTitle(View v, String text) {
        setText(v, R.id.title, text);
    }

    public static void setSubtitle(View v, String text) {
        setText(v, R.id.subtitle, text);
    }

    public static void setSummary(View v, String text) {
        setText(v, R.id.summary, text);
    }

    /**
     * Loads the card's picture from its address; a card without one hides the picture.
     */
    public static void setImage(View v, String url) {
        ImageView image = (ImageView) v.findViewById(R.id.image);
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            image.setVisibility(View.GONE);
            return;
        }
        image.setVisibility(View.VISIBLE);
        ImageLoaderHelper.getImageLoader().displayImage(url, image);
    }

    /**
     * The card icon of the list; a state other than 0 shows it dimmed.
     */
    public static void bindIcon(ImageView iconView, int iconType, int iconState, String style) {
        iconView.setImageResource(R.drawable.card_icon);
        iconView.setImageLevel(iconType);
        iconView.setAlpha(iconState == 0 ? 1f : 0.5f);
    }

    private static void setText(View v, int id, String text) {
        TextView view = (TextView) v.findViewById(id);
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
