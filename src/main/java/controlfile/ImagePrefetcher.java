package controlfile;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a picture into the image loader's disk cache ahead of showing it.
 */
public class ImagePrefetcher {

    public static void prefetch(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DisplayImageOptions options = ImageLoaderHelper.createOptionsBuilder()
                .cacheOnDisk(true)
                .build();
        ImageLoaderHelper.getImageLoader().loadImage(url, options, new SimpleImageLoadingListener());
    }
}
