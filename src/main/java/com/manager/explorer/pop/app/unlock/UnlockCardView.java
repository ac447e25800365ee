/*
 * Inflates and fills a card that shows a feature lock's icon, title and message, and routes taps
 * on it. bindCard looks up the card's content by the item's lock id. It then picks one of two
 * states from the record store's unlocked flag and the item's own locked flag. In the locked state
 * the card shows the introduction and unlock button, and its click handler comes from an
 * UnlockManager request. In the other state it shows the result text and a success button, and a
 * click goes straight to the listener. The source string, fixed at construction, tags the request
 * and trace route and also decides whether theme colours are used.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockCard;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;

import controlfile.HomeItemData;

public class UnlockCardView extends LinearLayout {
    /**
     * May be null and is read only at click time, so it can be assigned after bindCard.
     */
    public OnUnlockCardClickListener listener;
    private TextView titleView;
    private TextView descView;
    private TextView buttonView;
    private RoundedImageView iconView;
    private String source;

    /**
     * source must be set before initViews, which reads it to pick the styling.
     */
    public UnlockCardView(Context context, String source) {
        super(context);
        this.source = source;
        initViews();
    }

    public void bindCard(final HomeItemData item) {
        InfoUnlockCard card = UnlockContentFactory.createCard(item.getLockId());
        // An unknown lock id leaves the card's views and click handler as they were.
        if (card == null) {
            return;
        }

        String title = card.title;
        int iconRes = card.iconId;
        String introduce = card.msg;
        String result = card.result;
        String unlockText = card.btn;
        boolean isUnlocked = UnlockManager.getInstance().getRecordStore().isUnlocked(item.getLockId());

        // An icon id of zero or less, and each empty string below, leaves the existing content
        // untouched, so a rebind can show text left over from an earlier item.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The locked state needs both conditions: the store does not record the id as unlocked,
        // and the item itself reports locked. Otherwise the else branch runs.
        if (!isUnlocked && item.isLocked()) {
            if (!TextUtils.isEmpty(introduce)) {
                descView.setText(introduce);
            }

            if (!TextUtils.isEmpty(unlockText)) {
                buttonView.setText(unlockText);
            }

            // The listener passed as data runs the card's click callback. Whatever execute returns
            // is cast to OnClickListener and becomes the card's handler, so any other return type
            // throws ClassCastException.
            UnlockManager.UnlockRequest<OnClickListener> request = new UnlockManager.UnlockRequest<>();
            request.setContext(getContext())
                    .setLockId(item.getLockId())
                    .setFrom(source)
                    .setRoute(TraceRoute.create(source, item.getLockId()))
                    .setData(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            UnlockManager.getInstance().getRecordStore().markLocked(item.getLockId());
                            if (listener != null) {
                                listener.onCardClick(item);
                            }
                        }
                    });

            OnClickListener clickListener = (OnClickListener) UnlockManager.getInstance().execute(request);
            setOnClickListener(clickListener);
        } else {
            UnlockManager.getInstance().getRecordStore().markLocked(item.getLockId());
            if (!TextUtils.isEmpty(result)) {
                descView.setText(result);
            }
            buttonView.setText(R.string.unlock_suc_btn);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardClick(item);
                    }
                }
            });
            // Analytics failures are caught so that binding still completes.
            try {
                StatisticsManager.getInstance().logEvent("unlockedcard_show", "show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        // Inflated without a parent, so the root's own layout parameters are dropped; addView
        // below gives it full width and wrapped height.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.unlock_card, null);
        View containView = root.findViewById(R.id.ll_unlock);
        iconView = (RoundedImageView) root.findViewById(R.id.unlock_card_img_icon);
        titleView = (TextView) root.findViewById(R.id.unlock_card_txt_title);
        descView = (TextView) root.findViewById(R.id.unlock_card_txt_desc);
        buttonView = (TextView) root.findViewById(R.id.unlock_card_txt_btn);
        // Only the exact source "home" uses the theme manager's drawable and colours; any other or
        // empty source uses fixed resources.
        if (!TextUtils.isEmpty(source) && source.equals("home")) {
            containView.setBackgroundDrawable(FileExplorerApplication.getInstance().getThemeManager().getDrawable2(R.drawable.bg_card));
            titleView.setTextColor(FileExplorerApplication.getInstance().getThemeManager().getColor2(R.color.window_txt_color_bcc));
            descView.setTextColor(FileExplorerApplication.getInstance().getThemeManager().getColor2(R.color.window_txt_color_b99));
        } else {
            containView.setBackgroundResource(R.drawable.bg_unlock_card);
            titleView.setTextColor(root.getResources().getColor(R.color.window_txt_color_bcc));
            descView.setTextColor(root.getResources().getColor(R.color.window_txt_color_b99));
        }
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public interface OnUnlockCardClickListener {
        void onCardClick(final HomeItemData item);
    }
}
