/*
 * One row of the daily report list. It inflates its row layout into itself, shows an item's index,
 * name and size, and switches between a selected and a normal look. Icon tints and text colors are
 * all resolved once at construction, so select and deselect only swap in prepared values.
 * setSelected also drives the row's background selector state.
 */
package com.manager.explorer.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.DailyItem;

public class DailyListItemView extends RelativeLayout {
    TextView indexView;
    TextView nameView;
    TextView sizeView;
    ImageView iconView;
    Drawable selectedIcon;
    Drawable normalIcon;

    int selectedIndexColor;
    int normalIndexColor;
    int selectedNameColor;
    int normalNameColor;

    public DailyListItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.newfile_daily_list_item, this);
        setBackgroundResource(R.drawable.newfile_daily_list_item_bg_selector);
        int padding = getResources().getDimensionPixelOffset(R.dimen.daily_item_padding_h);
        int paddingV = getResources().getDimensionPixelOffset(R.dimen.dp_5);
        setPadding(padding, paddingV, padding, paddingV);
        iconView = (ImageView) findViewById(R.id.daily_item_icon_iv);
        indexView = (TextView) findViewById(R.id.daily_item_index_tv);
        nameView = (TextView) findViewById(R.id.daily_item_name_tv);
        sizeView = (TextView) findViewById(R.id.daily_item_size_tv);

        // The same folder drawable is tinted with two different color resources, one for each
        // state.
        selectedIcon = ThemeManager.getInstance().tintResourceDrawable(R.drawable.format_folder, R.color.c_9ccc66);
        normalIcon = ThemeManager.getInstance().tintResourceDrawable(R.drawable.format_folder, R.color.c_999ccc66);

        selectedIndexColor = getResources().getColor(R.color.c_99ffffff);
        normalIndexColor = getResources().getColor(R.color.c_66ffffff);
        selectedNameColor = getResources().getColor(R.color.white);
        normalNameColor = getResources().getColor(R.color.c_ccffffff);
    }

    /**
     * Every bind starts from the deselected look. DailyListView calls select afterwards for the
     * row matching its current selection.
     */
    public void bind(DailyItem item) {
        deselect();
        indexView.setText(item.getIndexText());
        nameView.setText(item.name);
        sizeView.setText(item.getSizeText());
    }

    /**
     * The size text keeps its color in both states; only the icon, index and name change.
     */
    public void select() {
        setSelected(true);
        iconView.setImageDrawable(selectedIcon);
        indexView.setTextColor(selectedIndexColor);
        nameView.setTextColor(selectedNameColor);
    }

    public void deselect() {
        setSelected(false);
        iconView.setImageDrawable(normalIcon);
        indexView.setTextColor(normalIndexColor);
        nameView.setTextColor(normalNameColor);
    }
}
