package controlfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A bottom menu bar whose content is one view of its own (a layout) instead of menu entries.
 */
public class BottomMenuPanel extends BottomMenu {

    protected BottomMenuPanel(Context context, boolean vertical) {
        super(context, vertical);
    }

    /**
     * The view fills the bar's width.
     */
    public void setContentView(View view) {
        container.removeAllViews();
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
