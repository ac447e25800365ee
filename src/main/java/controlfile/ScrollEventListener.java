package controlfile;

import android.support.v7.widget.RecyclerView;

/**
 * Holds back picture loading while a list flings and lets it go on once the list settles or is
 * dragged by the finger; the loader is the app's image loader unless a list names another.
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
        com.nostra13.universalimageloader.core.ImageLoader loader =
                iconLoader != null ? iconLoader : ImageLoaderHelper.getImageLoader();
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            loader.pause();
        } else {
            loader.resume();
        }
    }
}
