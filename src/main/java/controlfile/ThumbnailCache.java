/*
 * Decodes a downscaled bitmap for a file path. It first copies the whole file into an anonymous
 * MemoryFile, so both decode passes read from memory. One instance is created by the first
 * getInstance call with a non-null context and is returned from then on. loadThumbnail takes
 * ownership of any stream passed in, and out-of-memory errors and FileSystemException from
 * decoding give null.
 */
package controlfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.MemoryFile;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileEntry2;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.util.FileSizeFormatter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailCache {
	
	private static ThumbnailCache instance = null;
	
	private String thumbnailDir = null;
	private String appsDir = null;
	private Context context;
	
	private FileSystem fileSystem;
	
	protected ThumbnailCache(Context context) {
		this.context = context;
		initThumbnailDir();
		initAppsDir();
		
		fileSystem = FileSystem.getInstance(context);
	}
	
	/**
	 * Later calls ignore their context; a null context before the first creation returns null.
	 */
	public static ThumbnailCache getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new ThumbnailCache(context);
		}
		
		return instance;
	}
	
	private void initThumbnailDir() {
		thumbnailDir = PathUtils.getCacheSubDir(context.getCacheDir(), ".thumbnails", false);
	}

	private void initAppsDir() {
		appsDir = PathUtils.getCacheSubDir(context.getCacheDir(), ".apps", false);
	}

	public Bitmap loadThumbnail(int size, String p, Options opts) {
		return loadThumbnail(size, p, opts, null);
	}
	
	/**
	 * When in is given, it is read instead of opening p, and it is closed in finally whether or
	 * not decoding succeeds.
	 */
	public Bitmap loadThumbnail(int size, String p, Options opts, InputStream in) {
		if (opts == null) {
			opts = new Options();
		}
		
		Bitmap bitmap = null;
		try {
			bitmap = decodeThumbnail(p, opts, size, in);
		} catch (OutOfMemoryError e) {
		} catch (FileSystemException e) {
		}finally{
			FileSizeFormatter.closeQuietly(in);
		}
		
		return bitmap;
	}
	
	private Bitmap decodeThumbnail(String p, Options opts, int size, InputStream in) throws FileSystemException {
		InputStream is = null;
		Bitmap retVal = null;

		// 图片文件，也加入内存缓存
		MemoryFile memoryFile = readToMemoryFile(p, in);
		if (memoryFile != null) {
			is = memoryFile.getInputStream();
		} else {
			is = openStream(p);
		}

		// 读取文件失败
		if(is == null) {
			// A path that cannot be opened yields null rather than the broken icon.
			return retVal;
		}
		
		if(is.markSupported()) {
			// 客制化如果超过2M也可导致Mark无效
			is.mark(2*1024*1024);
		}
		
		// 获取图片的宽高
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);

		if(is.markSupported()) {
			try {
				// A failed reset reopens p from the file system rather than from the memory file.
				is.reset();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					is.close();
				} catch (IOException e1) {
				}
				is = openStream(p);
			}
		} else {
			try {
				is.close();
			} catch (IOException e1) {
			}
			is = openStream(p);
		}
		
		// inJustDecodeBounds must go back to false, or the second decode returns no bitmap.
		opts.inSampleSize = calculateInSampleSize(opts, size);
		opts.inJustDecodeBounds = false;
		try {
			retVal = BitmapFactory.decodeStream(is, null, opts);
		} finally {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		// 关闭内存文件
		if (memoryFile != null) {
			// Closing the memory file releases its shared memory once decoding has finished with
			// it.
			memoryFile.close();
		}
		}
		
		if(retVal == null) {
			retVal = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.format_picture_broken);
		}
		
        return retVal;
	}
	
	/**
	 * Copies the file into a MemoryFile sized from its FileEntry2 length. Returns null when the
	 * entry is missing, the size is zero, or any read fails; on failure the stream and any partial
	 * memory file are closed. Writes go to a running offset, so two full 8 KB reads land at 0 and
	 * 8192.
	 */
	private MemoryFile readToMemoryFile(String p, InputStream is) {
		MemoryFile retVal = null;
		MemoryFile memoryFile = null;
		InputStream in = is;

		try {
			FileEntry2 s = fileSystem.getFileEntry(p);
			if(s == null) {
				throw new IOException();
			}
			long length = s.size;
			
			// 如果文件不为空，则读取缓存
			if (length > 0) {
				// The size is cast to int, so only files whose length fits in an int can be copied
				// intact.
				memoryFile = new MemoryFile(p, (int)length);

				byte[] buf = new byte[8 * 1024];
				if (in == null) {
					in = fileSystem.openInputStream(p);
				}
				
				if(!(in instanceof BufferedInputStream)) {
					in = new BufferedInputStream(in, 8 * 1024);
				}
				
				int count = in.read(buf);
				int begin = 0;
				while (count > 0) {
					memoryFile.writeBytes(buf, 0, begin, count);
					begin += count;

					count = in.read(buf);
				}

				// The source stream is closed here, including one supplied by the caller.
				in.close();
				retVal = memoryFile;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
			
			if (memoryFile != null) {
				memoryFile.close();
			}
		}

		return retVal;
	}
	
	private InputStream openStream(String p) {
		InputStream is = null;
		is = fileSystem.openInputStream(p);
		return is;
	}

	/**
	 * Example: 4000x3000 with size 200 gives max(20,15)=20. Width 4000/20=200 is not below 200,
	 * but height 3000/20=150 is, so the result is 19.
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
}
