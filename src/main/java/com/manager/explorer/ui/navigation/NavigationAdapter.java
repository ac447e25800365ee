/*
 * Feeds a RecyclerView of unlock cards. In mode 0 it lists every lock from LockManager except the
 * real-time monitor lock, reordered; any other mode lists the dawn, summer and standard theme
 * locks in that order. A locked card is bound with an unlock button whose click handling comes
 * from UnlockManager. An unlocked card gets an action that depends on its lock id: open the theme
 * screen, toggle the nomedia setting, or show a success text. The constructor registers an
 * UnlockManager listener that clears a card's locked flag when its lock is reported unlocked, and
 * unregisterUnlockListener removes it.
 */
package com.manager.explorer.ui.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.unlock.UnlockContentFactory;
import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockCard;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.theme.ThemeActivity;
import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.HomeItemData;
import controlfile.LockManager;
import controlfile.UnlockItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter {

    /**
     * Chooses the card set: 0 for the entrance list, any other value for the theme cards.
     */
    private int mode;

    private Activity activity;

    /**
     * Cards in display order; adapter positions index straight into this list, which is replaced
     * on reload.
     */
    private ArrayList<UnlockItem> cards;

    private UnlockManager.UnlockListener unlockListener;

    public NavigationAdapter(Activity activity, int mode) {
        this.activity = activity;

        this.mode = mode;
        if (mode == 0) {
            cards = loadEntranceCards();
            StatisticsManager.getInstance().logEvent("unlock_entrance_page_show", "show");
        } else {
            cards = loadThemeCards();
        }

        registerUnlockListener();
    }

    private void registerUnlockListener() {
        // A lock counts as unlocked only when LockManager also reports it unlocked. Each known
        // lock id clears the locked flag of the card at a fixed index, so the card order must
        // match these indexes; in theme mode dawn 0, summer 1 and theme 2 follow the order
        // loadThemeCards builds. The whole list is then redrawn.
        unlockListener = new UnlockManager.UnlockListener() {
            @Override
            public void onUnlocked(String lockId) {
                HomeItemData item = LockManager.getInstance().findLock(lockId);
                if (item != null && item.isUnlocked()) {
                    for (UnlockItem i : cards) {
                        String tag = i.getLockId();
                        if (lockId.equalsIgnoreCase(tag)) {
                            if ("lock_dawn_theme".equalsIgnoreCase(lockId)) {
                                HomeItemData themeItem = LockManager.getInstance().findLock(lockId);
                                if (themeItem != null && themeItem.isUnlocked() && cards != null && cards.get(0) != null) {
                                    cards.get(0).setLocked(false);
                                    notifyDataSetChanged();
                                }
                            } else if ("lock_summer_theme".equalsIgnoreCase(lockId)) {
                                HomeItemData themeItem = LockManager.getInstance().findLock(lockId);
                                if (themeItem != null && themeItem.isUnlocked() && cards != null && cards.get(1) != null) {
                                    cards.get(1).setLocked(false);
                                    notifyDataSetChanged();
                                }
                            } else if ("lock_theme".equalsIgnoreCase(lockId)) {
                                HomeItemData themeItem = LockManager.getInstance().findLock(lockId);
                                if (themeItem != null && themeItem.isUnlocked() && cards != null && cards.get(2) != null) {
                                    cards.get(2).setLocked(false);
                                    notifyDataSetChanged();
                                }
                            } else if ("lock_SMB2".equalsIgnoreCase(lockId)) {
                                HomeItemData themeItem = LockManager.getInstance().findLock(lockId);
                                if (themeItem != null && themeItem.isUnlocked() && cards != null && cards.get(3) != null) {
                                    cards.get(3).setLocked(false);
                                    notifyDataSetChanged();
                                }
                            } else if ("lock_nomedia".equalsIgnoreCase(lockId)) {
                                HomeItemData themeItem = LockManager.getInstance().findLock(lockId);
                                if (themeItem != null && themeItem.isUnlocked() && cards != null && cards.get(4) != null) {
                                    cards.get(4).setLocked(false);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        };
        UnlockManager.getInstance().addListener(unlockListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same card layout, so there is a single view type.
        View view = LayoutInflater.from(activity).inflate(R.layout.adunlock_unlock_card, parent, false);
        return new UnlockCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Steps run in a fixed order: badges and colours first, then texts, then exactly one of
        // bindAd or bindUnlockAction sets the controls according to the card's locked flag.
        UnlockCardHolder holder = (UnlockCardHolder) viewHolder;
        if (cards == null || position > cards.size()) {
            return;
        }

        updateRedNew(position, holder);
        applyTextColors(holder);
        updateHotBadge(position, holder);
        bindTexts(position, holder);

        if (cards.get(position).isLocked()) {
            holder.bindAd(holder, cards.get(position).getLockId(), position);
        } else {
            bindUnlockAction(position, holder);
        }
    }

    /**
     * Only the dawn theme card shows the red new mark. Every other card hides it, which also
     * clears a mark left on a recycled holder.
     */
    private void updateRedNew(int position, UnlockCardHolder holder) {
        if (cards != null && !cards.isEmpty()) {
            UnlockItem item = cards.get(position);
            holder.itemView.findViewById(R.id.tv_red_new).setVisibility("lock_dawn_theme".equals(item.getLockId()) ? View.VISIBLE : View.GONE);
        }
    }

    private void bindTexts(int position, UnlockCardHolder holder) {
        holder.titleView.setText(cards.get(position).title);
        holder.descView.setText(cards.get(position).message);
        holder.iconView.setImageResource(cards.get(position).iconId);
    }

    /**
     * The hot badge shows only while the card is locked and its "<lockId>_TotalAdUnlock" flag in
     * AppSettings2 is still false. The click callback in bindAd sets that flag to true, so the
     * badge is gone on the next bind. Example: "lock_SMB2" reads "lock_SMB2_TotalAdUnlock".
     */
    private void updateHotBadge(int position, UnlockCardHolder holder) {
        String key = unlockKey(cards.get(position).getLockId());
        if (!AppSettings2.getInstance().getBoolean(key, false) && cards.get(position).isLocked()) {
            holder.hotBadge.setVisibility(View.VISIBLE);
        } else {
            holder.hotBadge.setVisibility(View.GONE);
        }
    }

    private void applyTextColors(UnlockCardHolder holder) {
        // Colours are read from the current theme on every bind, so a theme change shows on the
        // next redraw.
        holder.titleView.setTextColor(ThemeManager.getInstance().getColor2(R.color.left_navi_txt_color_bcc));
        holder.descView.setTextColor(ThemeManager.getInstance().getColor2(R.color.left_navi_txt_color_b99));
        holder.textView.setTextColor(ThemeManager.getInstance().getColor2(R.color.left_navi_txt_color_b99));
    }

    /**
     * Each unlocked lock id picks its controls: the three theme ids show the enter button,
     * "lock_SMB2" shows only the success text, and "lock_nomedia" shows the switch. Ids not listed
     * leave the holder's controls as they were. Tapping the card opens an UnlockDialog for its id,
     * whatever the id.
     */
    private void bindUnlockAction(int position, UnlockCardHolder holder) {
        if ("lock_theme".equals(cards.get(position).getLockId())) {
            showThemeButton(holder);
        }
        if ("lock_summer_theme".equals(cards.get(position).getLockId())) {
            showThemeButton(holder);
        }
        if ("lock_dawn_theme".equals(cards.get(position).getLockId())) {
            showThemeButton(holder);
        }

        if ("lock_SMB2".equals(cards.get(position).getLockId())) {
            holder.actionButton.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(R.string.ad_unlock_success);
        }

        if ("lock_nomedia".equals(cards.get(position).getLockId())) {
            showSwitchItem(holder);
        }

        final String lockId = cards.get(position).getLockId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    new UnlockDialog(activity, lockId).show();
                }
            }
        });
    }

    /**
     * The saved nomedia value is set on the switch before the new listener is attached, so
     * applying it here does not call that listener.
     */
    private void showSwitchItem(UnlockCardHolder holder) {
        holder.actionButton.setVisibility(View.GONE);
        holder.switchView.setVisibility(View.VISIBLE);
        holder.textView.setVisibility(View.GONE);

        final AppSettings appSettings = AppSettings.getInstance();
        boolean checked = appSettings.isNomediaEnabled();
        holder.switchView.setChecked(checked);
        holder.switchView.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
                if (isCheck) {
                    // When a real-time monitor is available but switched off, turning the switch
                    // on is undone. setChecked(false) calls this listener again with false, which
                    // stores nomedia as off, and the return then skips storing true.
                    if (FileExplorerApplication.getInstance().realTimeMonitorAvailable && !appSettings.isRealTimeMonitorEnabled()) {
                        // 提示用户先开启实时监控服务
                        if (activity != null) {
                            Toast.makeText(activity, R.string.enable_real_time_monitor_first, Toast.LENGTH_SHORT).show();
                        }
                        checkBox.setChecked(false);
                        return;
                    }
                }
                appSettings.setNoMediaOn(isCheck);
            }
        });
    }

    /**
     * Shows only the enter button, styled and coloured for the theme. A click opens ThemeActivity
     * for a result with request code 4128, which comes back to the hosting activity. The click
     * does nothing while ActivityManager.isUserAMonkey reports an automated monkey test run.
     */
    private void showThemeButton(UnlockCardHolder holder) {
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setText(activity.getString(R.string.charging_screen_ad_enter));
        holder.switchView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.GONE);
        holder.actionButton.setBackgroundResource(R.drawable.btn_60_01_selector);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !ActivityManager.isUserAMonkey()) {
                    Intent intent = new Intent(activity, ThemeActivity.class);
                    activity.startActivityForResult(intent, 4128);
                }
            }
        });
        holder.actionButton.setTextColor(ThemeManager.getInstance().getColor2(R.color.left_navi_txt_color_b99));
    }

    @Override
    public int getItemCount() {
        // Reports zero items while no card list has been loaded.
        return cards == null ? 0 : cards.size();
    }

    /**
     * Only stores the mode; the cards shown change on the next reload call.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Copies the lock list, so removing the real-time monitor lock does not change LockManager's
     * own list; if that lock is absent, remove changes nothing. Each remaining lock becomes an
     * UnlockItem with its state and flags copied and its title, message and icon taken from
     * UnlockContentFactory, and every card gets the same button text.
     */
    public ArrayList<UnlockItem> loadEntranceCards() {
        ArrayList<UnlockItem> mCards = new ArrayList<>();
        List<HomeItemData> locks = LockManager.getInstance().getLocks();

        List<HomeItemData> filteredLocks = new ArrayList<>();
        filteredLocks.addAll(locks);
        filteredLocks.remove(LockManager.getInstance().findLock("lock_realtimemonitor"));
        if (filteredLocks.size() != 0) {
            for (HomeItemData sourceItem : filteredLocks) {
                UnlockItem unlockItem = new UnlockItem(sourceItem.getLockId());
                InfoUnlockCard card = UnlockContentFactory.createCard(sourceItem.getLockId());

                unlockItem.setState(sourceItem.getState());
                unlockItem.setUnlocked(sourceItem.isUnlocked());
                unlockItem.setLocked(sourceItem.isLocked());

                unlockItem.title = card.title;
                unlockItem.message = card.msg;
                unlockItem.buttonText = activity.getResources().getString(R.string.ad_unlock_btn_text);
                unlockItem.iconId = card.iconId;

                mCards.add(unlockItem);
            }
        }
        mCards = reorderCards(mCards);
        return mCards;
    }

    /**
     * Needs at least five cards; with fewer, get throws IndexOutOfBoundsException, and any card
     * past the fifth is not added back after clear. Example: A, B, C, D, E becomes E, D, B, C, A.
     * The same list instance is returned.
     */
    private ArrayList<UnlockItem> reorderCards(ArrayList<UnlockItem> cards) {
        UnlockItem c1 = cards.get(0);
        UnlockItem c2 = cards.get(1);
        UnlockItem c3 = cards.get(2);
        UnlockItem c4 = cards.get(3);
        UnlockItem c5 = cards.get(4);

        // 按第 5、4、2、3、1 项的顺序重排
        cards.clear();

        cards.add(c5);
        cards.add(c4);
        cards.add(c2);
        cards.add(c3);
        cards.add(c1);

        return cards;
    }


    /**
     * Builds three cards in the order dawn, summer, standard theme, the order that the unlock
     * listener's indexes 0 to 2 rely on. Each of these locks must exist in LockManager, because
     * sourceItem is dereferenced without a null check.
     */
    public ArrayList<UnlockItem> loadThemeCards() {
        ArrayList<UnlockItem> mCards = new ArrayList<>();
        ArrayList<HomeItemData> themeData = new ArrayList<>();

        HomeItemData themeItem = LockManager.getInstance().findLock("lock_theme");
        HomeItemData summerThemeItem = LockManager.getInstance().findLock("lock_summer_theme");
        HomeItemData dawnThemeItem = LockManager.getInstance().findLock("lock_dawn_theme");

        themeData.add(dawnThemeItem);
        themeData.add(summerThemeItem);
        themeData.add(themeItem);
        if (themeData.size() != 0) {
            for (HomeItemData sourceItem : themeData) {
                UnlockItem unlockItem = new UnlockItem(sourceItem.getLockId());
                InfoUnlockCard card = UnlockContentFactory.createCard(sourceItem.getLockId());

                unlockItem.setState(sourceItem.getState());
                unlockItem.setUnlocked(sourceItem.isUnlocked());
                unlockItem.setLocked(sourceItem.isLocked());

                unlockItem.title = card.title;
                unlockItem.message = card.msg;
                unlockItem.buttonText = activity.getResources().getString(R.string.ad_unlock_btn_text);
                unlockItem.iconId = card.iconId;

                mCards.add(unlockItem);
            }
        }
        return mCards;
    }

    /**
     * Rebuilds the cards for the current mode, logs a page-show event whose name depends on the
     * mode, and redraws the whole list. Call it after setMode or when lock states change outside
     * the listener.
     */
    public void reload() {
        if (mode == 0) {
            cards = loadEntranceCards();
            StatisticsManager.getInstance().logEvent("unlock_entrance_page_show", "show");
        } else {
            cards = loadThemeCards();

            StatisticsManager.getInstance().logEvent("unlock_entrance_theme_page_show", "show");
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the settings key as id + "_TotalAdUnlock".
     *
     * @param id lock id
     * @return settings key
     */
    private static String unlockKey(String id) {
        return id + "_TotalAdUnlock";
    }

    /**
     * Holds the views of one adunlock_unlock_card row, looked up once when the holder is created.
     */
    class UnlockCardHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public TextView titleView;

        public TextView descView;

        public TextView textView;

        public CheckBox switchView;

        public Button actionButton;

        public ImageView hotBadge;

        public LinearLayout mainBg;

        public UnlockCardHolder(View itemView) {
            super(itemView);
            mainBg = itemView.findViewById(R.id.adunlock_main_bg);
            iconView = itemView.findViewById(R.id.unlock_card_img_icon);
            titleView = itemView.findViewById(R.id.unlock_card_txt_title);
            descView = itemView.findViewById(R.id.unlock_card_txt_desc);
            textView = itemView.findViewById(R.id.unlock_card_txt);
            switchView = itemView.findViewById(R.id.ad_unlock_switchWidget);
            actionButton = itemView.findViewById(R.id.unlock_card_btn);
            hotBadge = itemView.findViewById(R.id.theme_ad_unlock_hot_img);
        }

        /**
         * A locked card shows the action button with its button text and hides the text and the
         * switch. Click handlers are attached only when UnlockHelper.isLockActive reports the lock
         * as ready. The request carries, as its data, a click callback that logs a per-lock event,
         * sets the hot-badge flag and redraws. The card and the button each get the listener
         * returned by their own execute call.
         */
        public void bindAd(final UnlockCardHolder holder, String id, int position) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(cards.get(position).buttonText);
            holder.textView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.GONE);


            if (activity == null) {
                return;
            }
            final String lockId = id;

            boolean readyState = UnlockHelper.isLockActive(lockId, true);

            if (readyState) {

                UnlockManager.UnlockRequest adRequest = new UnlockManager.UnlockRequest<>();
                adRequest.setContext(activity)
                        .setLockId(lockId)
                        .setRoute(TraceRoute.create("ADUnlock", lockId))
                        .setFrom("unlock_all")
                        .setData(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (lockId) {
                                    case "lock_theme":
                                        StatisticsManager.getInstance().logEvent("unlock_entrance_theme_card_click", "click");
                                        break;
                                    case "lock_SMB2":
                                        StatisticsManager.getInstance().logEvent("unlock_entrance_SMB2_card_click", "click");
                                        break;
                                    case "lock_nomedia":
                                        StatisticsManager.getInstance().logEvent("unlock_entrance_nomedia_card_click", "click");
                                        break;
                                    case "lock_summer_theme":
                                        StatisticsManager.getInstance().logEvent("ulc_etrc_stheme_card_click", "click");
                                        break;
                                    default:
                                        break;
                                }

                                // Sets this lock's ad-unlock flag so that updateHotBadge hides its
                                // badge after the redraw.
                                String unlock = unlockKey(lockId);
                                AppSettings2.getInstance().putBoolean(unlock, true);
                                notifyDataSetChanged();
                            }

                        });
                adRequest.setClickable(true);

                itemView.setOnClickListener((View.OnClickListener) UnlockManager.getInstance().execute(adRequest));
                actionButton.setOnClickListener((View.OnClickListener) UnlockManager.getInstance().execute(adRequest));
            }
        }
    }

    /**
     * Removes the listener added in the constructor; until this is called, unlock events keep
     * reaching this adapter and redrawing it.
     */
    public void unregisterUnlockListener() {
        if (unlockListener != null) {
            UnlockManager.getInstance().removeListener(unlockListener);
        }
    }

    /**
     * A modal card describing one lock. Its image, title and message are chosen by lock id, and
     * both the close icon and the main button only dismiss it.
     */
    public class UnlockDialog extends Dialog {

        private Context context;

        public UnlockDialog(Context context, String lockId) {
            super(context, R.style.common_alert_dialog);
            this.context = context;
            init(lockId);
        }

        /**
         * The back key cancels the dialog, but a touch outside it does not.
         */
        private void init(final String lockId) {
            bindContent(lockId);
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

        private void bindContent(final String lockId) {
            final View baseView = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_adunlock_card, null);
            super.setContentView(baseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView adDismiss = baseView.findViewById(R.id.dialog_ad_adunlock_img_close);
            Button goldCoinForm = baseView.findViewById(R.id.dialog_adunlock_card_btn);
            ImageView img = baseView.findViewById(R.id.adunlock_success_img);
            TextView dialog_txt_msg = baseView.findViewById(R.id.unlock_dialog_txt_msg);
            TextView dialog_txt_title = baseView.findViewById(R.id.unlock_dialog_txt_title);

            // Lock ids not listed keep whatever image and texts the layout defines.
            switch (lockId) {
                case "lock_theme":
                    img.setImageResource(R.drawable.unlock_theme_dialog_img);
                    dialog_txt_title.setText(R.string.scene_unlock_theme_card_title);
                    dialog_txt_msg.setText(R.string.scene_unlock_theme_card_msg);
                    break;
                case "lock_SMB2":
                    img.setImageResource(R.drawable.image_dialog_smb2);
                    dialog_txt_title.setText(R.string.scene_unlock_smb2_card_title);
                    dialog_txt_msg.setText(R.string.scene_unlock_smb2_card_msg);
                    break;
                case "lock_nomedia":
                    img.setImageResource(R.drawable.unlock_nomedia_dialog_img);
                    dialog_txt_title.setText(R.string.scene_unlock_nomedia_card_title);
                    dialog_txt_msg.setText(R.string.scene_unlock_nomedia_card_msg);
                    break;
                case "lock_summer_theme":
                    img.setImageResource(R.drawable.unlock_summer_theme_dialog_img);
                    dialog_txt_title.setText(R.string.scene_unlock_summer_theme_card_title);
                    dialog_txt_msg.setText(R.string.scene_unlock_summer_theme_card_msg);
                    break;
                case "lock_dawn_theme":
                    img.setImageResource(R.drawable.unlock_dawn_theme_dialog_img);
                    dialog_txt_title.setText(R.string.scene_unlock_dawn_theme_card_title);
                    dialog_txt_msg.setText(R.string.scene_unlock_dawn_theme_card_msg);
                    break;
                default:
                    break;
            }

            adDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            goldCoinForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }
}
