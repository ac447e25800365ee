package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a card row: the card view is made by its renderer, which also fills it.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {
    protected final Context context;

    public HeaderHolder(Context context, View contentView) {
        super(contentView);
        this.context = context;
    }
}
