package com.manager.explorer.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.utils.AppInstallChecker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import controlfile.CmsCardData;
import controlfile.FunctionCardData;
import controlfile.HomeItemData;
import controlfile.ImageLoadListener;
import controlfile.ImageLoaderHelper;
import controlfile.RecommendCardData;

/**
 * Fills the views of a card layout. A layout key names the layout a renderer inflates; "tip" cards
 * use the layout with a second button that dismisses the card.
 */
public class CardViewHelper {
    private static final String KEY_TWO_BUTTONS = "tip";
    private static final Set<String> FAILED_RECOMMEND_IMAGES = Collections.synchronizedSet(new HashSet<String>());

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
     * The button of a recommend card: "Open" launches the app when it is installed, else the
     * card's own text (or "Install") leads to the card's action, its store or download page.
     */
    public static void bindRecommendButton(final Context context, View v, final CmsCardData data, final RecommendCardData card,
                                           final CardHost host, String layoutKey) {
        TextView button = (TextView) v.findViewById(R.id.btn);
        if (button == null) {
            return;
        }
        final boolean installed = AppInstallChecker.isInstalled(card.getPackageName());
        String text = installed ? context.getString(R.string.action_open)
                : (TextUtils.isEmpty(card.getButton()) ? context.getString(R.string.button_install) : card.getButton());
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (installed) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(card.getPackageName());
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    if (host != null) {
                        host.onCardAction(data, null);
                    }
                } else if (host != null) {
                    host.onCardAction(data, card.getAction());
                }
            }
        });
    }

    /**
     * Shows on the card whether its lock still holds: a released lock's button reads "Unlocked"
     * and takes no taps. Without a lock nothing changes.
     */
    public static void bindUnlockState(View v, HomeItemData lock) {
        TextView button = (TextView) v.findViewById(R.id.btn);
        if (button == null || lock == null) {
            return;
        }
        if (lock.isLocked()) {
            button.setEnabled(true);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.ad_unlock_success);
            button.setEnabled(false);
        }
    }

    /**
     * The title, followed by the small extra text when there is one.
     */
    public static void setRecommendTitle(View v, String text, String extra) {
        setText(v, R.id.title, TextUtils.isEmpty(extra) ? text : (TextUtils.isEmpty(text) ? extra : text + " " + extra));
    }

    /**
     * As setImage; a picture that fails to load is hidden and the list lays its rows out again.
     */
    public static void setRecommendImage(View v, final String url, final RecyclerView.Adapter adapter) {
        final ImageView image = (ImageView) v.findViewById(R.id.image);
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || FAILED_RECOMMEND_IMAGES.contains(url)) {
            image.setVisibility(View.GONE);
            return;
        }
        image.setVisibility(View.VISIBLE);
        ImageLoaderHelper.getImageLoader().displayImage(url, image, new ImageLoadListener() {
            @Override
            public void onLoadFailed(String uri, View view, FailReason reason) {
                image.setVisibility(View.GONE);
                FAILED_RECOMMEND_IMAGES.add(url);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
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
