package controlfile;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loads pictures from a URL or a local path into image views, through the app's image loader
 * (ImageLoaderHelper).
 */
public class ImageLoader {

    /**
     * Shows the placeholder at once and the picture once it has loaded; a picture that fails to
     * load leaves the placeholder.
     */
    public static void loadImage(ImageView view, String url, int placeholderRes) {
        DisplayImageOptions options = ImageLoaderHelper.createOptionsBuilder()
                .showImageOnLoading(placeholderRes)
                .showImageOnFail(placeholderRes)
                .build();
        ImageLoaderHelper.getImageLoader().displayImage(url, view, options);
    }

    /**
     * As loadImage, and the listener (may be null) hears how the load went. Without a url only the
     * placeholder shows and the listener hears nothing.
     */
    public static void displayImage(ImageView view, String url, int placeholderRes, ImageLoadListener listener) {
        if (url == null || url.length() == 0) {
            view.setImageResource(placeholderRes);
            return;
        }
        DisplayImageOptions options = ImageLoaderHelper.createOptionsBuilder()
                .showImageOnLoading(placeholderRes)
                .showImageOnFail(placeholderRes)
                .build();
        ImageLoaderHelper.getImageLoader().displayImage(url, view, options, listener);
    }
}
