/*
 * Produces video thumbnails with a play icon laid over them. If the file system offers a thumbnail
 * stream, it is decoded like an image in a bounds pass and a sampled pass. Otherwise, on API level
 * 8 and above, the platform's video frame extraction is used and cropped to a square of the
 * thumbnail size. Results are stored as JPEG, and any Throwable during generation returns null.
 */
package controlfile;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.util.FileSizeFormatter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 视频文件缩略图提供者
 */
public class VideoThumbnailProvider extends BaseThumbnailProvider {
	/**
	 * Decoded on first use and then shared by every instance for the life of the class.
	 */
	private static Bitmap videoPlayIcon;
	
	private FileSystem fileSystem;
	
	public VideoThumbnailProvider(Context context) {
		super(context);
		
		fileSystem = FileSystem.getInstance(context);
	}

	/**
	 * Unlike the image provider, this returns null on a failed decode, so the caller can
	 * substitute the media icon.
	 */
	private Bitmap decodeSampled(InputStream is, BitmapFactory.Options opts, int size) {
		opts.inSampleSize = calculateInSampleSize(opts, size);
		opts.inInputShareable = true;
		opts.inPurgeable = !AppConfig.disablePurgeable;
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inTempStorage = new byte[16 * 1024];
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		return BitmapFactory.decodeStream(is, null, opts);
	}
	
	/**
	 * Example: 200x100 with size 96 gives max(2,1)=2. Width 200/2=100 keeps it, height 100/2=50<96
	 * lowers it to 1, and 1 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int size) {
		// Raw height and width of image
		final int width = options.outWidth;
		final int height = options.outHeight;

		int inSampleSize = Math.max(width / size, height / size);

		if (inSampleSize <= 1) {
			return 1;
		}

		// If we scale simply, the result may be small than target size, so we adjust the inSampleSize.
		if (inSampleSize > 1 && width > size && width / inSampleSize < size) {
			inSampleSize = inSampleSize - 1;
		}

		if (inSampleSize > 1 && height > size && height / inSampleSize < size) {
			inSampleSize = inSampleSize - 1;
		}

		if (inSampleSize <= 1) {
			return 1;
		} else {
			return inSampleSize;
		}
	}

	@Override
	public String[] getSupportedExtensions() {
		return MimeUtils.getVideoExtensions();
	}

	@Override
	protected Bitmap.CompressFormat getCompressFormat(FileItem file) {
		return CompressFormat.JPEG;
	}

	@Override
	protected String getThumbnailDir() {
		// 优先缓存到首选目录
		String filedir = PathUtils.getCacheSubDir(getPreferredRoot(), ".thumbnails", true);
		
		// 如果首选目录不可用，则存放缓存目录
		return filedir != null ? filedir : PathUtils.getCacheSubDir(context.getCacheDir(), ".thumbnails", false);
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected Bitmap doGenerateThumbnail(FileItem file) {
		Bitmap retVal = null;
		boolean isContent = false;
		String p = file.getPath();
		InputStream in = null;
		try {
			in = fileSystem.openThumbnailStream(p);
			// 使用bitmapfactory获取
			if (in != null) {
				// 获取图片的宽高 
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				
				// Buffering guarantees mark and reset support for the second pass.
				if(!in.markSupported()) {
					in = new BufferedInputStream(in);
				}
				
				// 客制化如果超过2M也可导致Mark无效
				in.mark(2*1024*1024);
				
				BitmapFactory.decodeStream(in, null, opts);
				
				try {
					// If the bounds pass read beyond the mark, the thumbnail stream is reopened,
					// or the video file itself when no thumbnail stream exists.
					in.reset();
				} catch (IOException e) {
					FileSizeFormatter.closeQuietly(in);
					in = fileSystem.openThumbnailStream(p);
					if(in == null) {
						in = fileSystem.openInputStream(p);
					}
				}
				
				retVal = decodeSampled(in, opts, IconLoader.getThumbnailSize(file));
				if (retVal == null) {
					retVal = BitmapFactory.decodeResource(context.getResources(), R.drawable.format_media);
					// isContent flags the media placeholder so that it gets no play overlay.
					isContent = true;
				}
			} else if(Build.VERSION.SDK_INT >= 8) {
				// The MICRO_KIND frame is cropped to a square of the thumbnail size;
				// OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(p, MediaStore.Images.Thumbnails.MICRO_KIND);
				retVal = ThumbnailUtils.extractThumbnail(bitmap, IconLoader.getThumbnailSize(file), IconLoader.getThumbnailSize(file), 
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
			
			if(retVal != null && !isContent) {
				if(videoPlayIcon == null) {
					Options options = new Options();
					// inScaled is false so the icon keeps its pixel size, and the screen density
					// is then stamped on it for drawing.
					options.inScaled = false;
					videoPlayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_play, 
							options);
					videoPlayIcon.setDensity(context.getResources().getDisplayMetrics().densityDpi);
				}
				
				Bitmap newBitmap = overlayIcon(retVal, videoPlayIcon);
				// The bitmap without the overlay is recycled once overlayIcon has produced the new
				// one, so only newBitmap is returned.
				retVal.recycle();
				retVal = newBitmap;
			}
		} catch (Throwable e) {
			return null;
		} finally {
			FileSizeFormatter.closeQuietly(in);
		}
		
		return retVal;
	}
}
