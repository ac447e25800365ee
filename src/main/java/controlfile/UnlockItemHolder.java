/*
 * RecyclerView holder that wraps an UnlockCardView sized to full width and content height.
 * bindItem passes the item data to the card, and setUnlockListener writes the card's listener
 * field directly.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.manager.explorer.pop.app.unlock.UnlockCardView;

public class UnlockItemHolder extends RecyclerView.ViewHolder {
    private UnlockCardView unlockView;

    public UnlockItemHolder(UnlockCardView itemView) {
        super(itemView);

        this.unlockView = itemView;
        this.unlockView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindItem(HomeItemData data) {
        unlockView.bindCard(data);
    }

    public void setUnlockListener(UnlockCardView.OnUnlockCardClickListener l) {
        unlockView.listener = l;
    }
}
