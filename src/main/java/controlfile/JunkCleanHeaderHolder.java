/*
 * RecyclerView view holder for the expandable header rows of the junk-clean list. The constructor
 * looks up the title, total size, checkbox wrapper, tri-state checkbox and divider once. setArrow
 * swaps the arrow drawn at the right end of the title.
 */
package controlfile;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.TripleStateCheckBox;

/**
 * 清理列表界面中，有箭头的部分使用这个实体
 */
public class JunkCleanHeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView sizeView;
    public View checkboxWrap;
    public TripleStateCheckBox checkBox;
    public View divider;

    public JunkCleanHeaderHolder(View itemView) {
        super(itemView);

        // Each cast throws ClassCastException if the layout uses a different view type for that
        // id. A field is left null if the id is absent from the layout.
        titleView  = (TextView)          findView(R.id.junk_clean_fram_name);
        sizeView   = (TextView)          findView(R.id.junk_total_size);
        checkboxWrap = findView(R.id.junk_clean_item_checkbox_wrap);
        checkBox   = (TripleStateCheckBox) findView(R.id.junk_clean_item_checkbox);
        divider    = findView(R.id.divider);
    }

    private View findView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * true shows icon_downarrow and false shows icon_uparrow. setBounds is required because
     * setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, uses the drawable's
     * existing bounds, so without it the arrow would not appear. The dp_10 padding is set again on
     * every call.
     */
    public void setArrow(boolean hasArrow) {
        Drawable arrow;
        if (hasArrow) {
            arrow = ThemeManager.getInstance().getDrawable2(R.drawable.icon_downarrow);
        } else {
            arrow = ThemeManager.getInstance().getDrawable2(R.drawable.icon_uparrow);
        }
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        titleView.setCompoundDrawablePadding(FileExplorerApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10));
        titleView.setCompoundDrawables(null, null, arrow, null);
    }
}
