package controlfile;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holder of one block of a home list, built on its own layout. initViews runs inside the
 * constructor, once context and activity are set, so a subclass must not rely on its own field
 * initializers there.
 */
public abstract class BaseFragment extends RecyclerView.ViewHolder {
    protected final Context context;
    protected final Activity activity;

    public BaseFragment(Context context, int layoutId) {
        super(inflate(context, layoutId));
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        initViews(itemView);
    }

    private static View inflate(Context context, int layoutId) {
        // The parent only supplies layout params, so the layout's own width and height apply.
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    protected abstract void initViews(View itemView);
}
