package controlfile;

import android.content.Context;

/**
 * A list holder that shows one data item; bindData gets the item each time the row is bound.
 */
public abstract class BindableHolder extends BaseFragment {

    public BindableHolder(Context context, int layoutId) {
        super(context, layoutId);
    }

    public abstract void bindData(Object data);
}
