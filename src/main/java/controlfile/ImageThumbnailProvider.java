/*
 * Builds thumbnails for image files by decoding each one twice: first for its bounds, then at a
 * sample size derived from IconLoader's thumbnail size. Streams come from openStream, which
 * prefers the file system's thumbnail stream over the full file. It also buffers the stream, so
 * the stream can be marked and rewound between the two passes. An undecodable image becomes the
 * broken-picture icon, and any other failure returns null.
 */
package controlfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.util.FileSizeFormatter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件缩略图提供者
 */
public class ImageThumbnailProvider extends BaseThumbnailProvider {
	
	private FileSystem fileSystem;
	
	public ImageThumbnailProvider(Context context) {
		super(context);
		
		fileSystem = FileSystem.getInstance(context);
	}

	/**
	 * Expects opts to already hold outWidth and outHeight from the bounds pass. RGB_565 uses half
	 * the memory of ARGB_8888 but drops alpha, and purgeable mode follows AppConfig.
	 */
	private Bitmap decodeSampled(InputStream is, BitmapFactory.Options opts, int size) {
		opts.inSampleSize = calculateInSampleSize(opts, size);
		opts.inInputShareable = true;
		opts.inPurgeable = !AppConfig.disablePurgeable;
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inTempStorage = new byte[16 * 1024];
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		if(bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.format_picture_broken);
		}
		
		return bitmap;
	}

	/**
	 * Takes the larger whole-number ratio, then lowers it so that any side above the target stays
	 * at least size pixels. Example: 1000x500 with size 96 gives max(10,5)=10. Then 1000/10=100
	 * keeps it, but 500/10=50<96 lowers it to 9.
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
		return MimeUtils.getImageExtensions();
	}

	@Override
	protected String getThumbnailDir() {
		// 优先缓存到首选目录
		String filedir = PathUtils.getCacheSubDir(getPreferredRoot(), ".thumbnails", true);
		
		// 如果首选目录不可用，则存放缓存目录
		return filedir != null ? filedir : PathUtils.getCacheSubDir(context.getCacheDir(), ".thumbnails", false);
	}

	@Override
	protected Bitmap doGenerateThumbnail(FileItem file) {
		InputStream is = null;
		try {
			is = openStream(file);
			if (is == null) {
				Logger.e("ImageThumbnailProvider", "doGenerateThumbnail error");
				return null;
			}
			
			// 获取图片的宽高 
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			
			if(is.markSupported()) {
				// 客制化如果超过2M也可导致Mark无效
				is.mark(2*1024*1024);                                           
			}
			
			BitmapFactory.decodeStream(is, null, opts);
			
			if(is.markSupported()) {
				try {
					// If the bounds pass read past the mark, reset fails and the file is reopened
					// from its start.
					is.reset();
				} catch (IOException e) {
					FileSizeFormatter.closeQuietly(is);
					is = openStream(file);
				}
			} else {
				FileSizeFormatter.closeQuietly(is);
				is = openStream(file);
			}

			// The size comes from IconLoader for each file, so the sample size can differ from
			// file to file.
			return decodeSampled(is, opts, IconLoader.getThumbnailSize(file));
		} catch (Throwable e) {
			Logger.debug("ImageThumbnailProvider", "Failed to doGenerateThumbnail - " + e.getMessage());
		} finally {
			FileSizeFormatter.closeQuietly(is);
		}
		
		return null;
	}
	
	private InputStream openStream(FileItem file) {
		InputStream is = null;
		String p = file.getPath();
		
		is = fileSystem.openThumbnailStream(p);
		
		// Falls back to the full file when no separate thumbnail stream exists.
		if(is == null) {
			is =  fileSystem.openInputStream(p);
		}
		
		// Wrapping in BufferedInputStream gives mark and reset support, which the two-pass decode
		// relies on.
		if(is != null && !is.markSupported()) {
			is = new BufferedInputStream(is);
		}
		
		return is;
	}

	@Override
	protected CompressFormat getCompressFormat(FileItem file) {
		// PNG sources keep PNG so transparency survives in the cached thumbnail; everything else
		// is stored as JPEG.
		if(MimeUtils.isPng(file.getPath())) {
			return CompressFormat.PNG;
		}
		
		return CompressFormat.JPEG;
	}
}
