package controlfile;

import android.support.v7.widget.RecyclerView;

/**
 * Holds back picture loading while a list flings and lets it go on once the list settles or is
 * dragged by the finger. A list whose pictures come through the file icon loader names it too.
 */
public class ScrollEventListener extends RecyclerView.OnScrollListener {
    private final com.nostra13.universalimageloader.core.ImageLoader iconLoader;

    public ScrollEventListener() {
        this(null);
    }

    public ScrollEventListener(com.nostra13.universalimageloader.core.ImageLoader iconLoader) {
        this.iconLoader = iconLoader;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            ImageLoader.pause();
            if (iconLoader != null) {
                iconLoader.pause();
            }
        } else {
            ImageLoader.resume();
            if (iconLoader != null) {
                iconLoader.resume();
            }
        }
    }
}
