package controlfile;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A list holder that shows one data item; bindData gets the item each time the row is bound.
 * Rows that can be selected keep their selection box in checkBox.
 */
public abstract class BindableHolder extends BaseFragment {
    /**
     * The row's selection box, for rows that can be selected; their initViews finds it.
     */
    protected CheckBox checkBox;

    public BindableHolder(Context context, int layoutId) {
        super(context, layoutId);
    }

    public abstract void bindData(Object data);
}
