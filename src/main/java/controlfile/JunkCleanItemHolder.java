/*
 * RecyclerView view holder for single entries in the junk-clean list. It looks up the icon, name,
 * two advance text views, size, checkbox wrapper and tri-state checkbox once, so binding code can
 * reach them without repeated findViewById calls.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.view.TripleStateCheckBox;

/**
 * 清理列表界面中的实体
 */
public class JunkCleanItemHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView  nameView;
    public TextView  advanceView;
    public TextView  advanceResultView;
    public TextView  sizeView;
    public View      checkboxWrap;
    public TripleStateCheckBox checkBox;

    public JunkCleanItemHolder(View itemView) {
        super(itemView);

        // A field stays null if its id is missing from the inflated layout. A view of another type
        // throws ClassCastException here.
        icon       = (ImageView)         findView(R.id.junk_clean_item_image);
        nameView   = (TextView)          findView(R.id.junk_clean_item_name);
        advanceView = (TextView)         findView(R.id.junk_clean_item_advance);
        advanceResultView = (TextView)   findView(R.id.junk_clean_item_advance_result);
        sizeView   = (TextView)          findView(R.id.junk_clean_item_size);
        checkboxWrap = findView(R.id.junk_clean_item_checkbox_wrap);
        checkBox   = (TripleStateCheckBox) findView(R.id.junk_clean_item_checkbox);
    }

    private View findView(int id) {
        return itemView.findViewById(id);
    }
}
