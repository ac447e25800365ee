package controlfile;

import android.support.v7.widget.RecyclerView;

/**
 * Holds back picture loading while a list flings and lets it go on once the list settles or is
 * dragged by the finger.
 */
public class ScrollEventListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            ImageLoader.pause();
        } else {
            ImageLoader.resume();
        }
    }
}
