/*
 * Adapts the loader's SimpleImageLoadingListener to a second set of hooks with shorter names. Each
 * onLoading* override only forwards its arguments to the matching onLoad* method, which does
 * nothing unless a subclass overrides it.
 */
package controlfile;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The app's side of the image loader's callbacks; a listener overrides only the steps it needs.
 */
public abstract class ImageLoadListener extends SimpleImageLoadingListener {

    public void onLoadStarted(String uri, View view) {
    }

    public void onLoadFailed(String uri, View view, FailReason reason) {
    }

    public void onLoadComplete(String uri, View view, Bitmap bitmap) {
    }

    public void onLoadCancelled(String uri, View view) {
    }

    /**
     * These overrides are final, so subclasses cannot skip the forwarding and must override
     * onLoadStarted and its siblings instead.
     */
    @Override
    public final void onLoadingStarted(String uri, View view) {
        onLoadStarted(uri, view);
    }

    @Override
    public final void onLoadingFailed(String uri, View view, FailReason reason) {
        onLoadFailed(uri, view, reason);
    }

    @Override
    public final void onLoadingComplete(String uri, View view, Bitmap bitmap) {
        onLoadComplete(uri, view, bitmap);
    }

    @Override
    public final void onLoadingCancelled(String uri, View view) {
        onLoadCancelled(uri, view);
    }
}
