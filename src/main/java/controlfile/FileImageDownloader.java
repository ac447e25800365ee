/*
 * Turns file entries, app icons and drawable resources into streams of image bytes for the image
 * loader. For a FileItem passed as the extra, getStreamFromFile tries a chain of sources in order:
 * a fixed or device icon from getDrawableForFile, then the picture's own bytes, then a
 * ThumbnailProvider picked from IconLoader by file type, then a default or unknown-format icon.
 * Any Drawable picked along the way goes through drawableToStream, so callers always decode
 * ordinary PNG data.
 */
package controlfile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.FileItemResolver;
import com.manager.fs.FileItem;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 文件图标下载器。
 */
public class FileImageDownloader extends BaseImageDownloader  {
	
    public FileImageDownloader(Context context) {
        super(context);
    }
	
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		// URIs with this prefix go to the package manager; every other URI keeps the library's
		// default handling.
		if(imageUri != null && imageUri.startsWith("appIcon://")) {
			 return getAppIconStream(imageUri);
		}
		
		return super.getStreamFromOtherSource(imageUri, extra);
	}

	@Override
	protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
		// Without a FileItem there is nothing to pick an icon from, so imageUri is read as a plain
		// file.
		if (!(extra instanceof FileItem)) {
			return super.getStreamFromFile(imageUri, extra);
		}
		
		FileItem file =  (FileItem) extra;
		
		// While thumbnails are on, local alias files and folders are replaced by what
		// FileItemResolver returns, so the icon reflects that target.
		if (PathUtils.isLocalPath(file.getPath()) 
				&& (PathUtils.isAliasPath(file.getName()) || PathUtils.isAliasFolder(file.getName())) 
				&& IconLoader.isThumbnailEnabled()) {
			file = FileItemResolver.resolve(file, false);
		}
		
		// A non-null drawable means a fixed icon was chosen, which ends the search before any
		// thumbnail work.
		Drawable drawable = getDrawableForFile(file);
		if(drawable != null) {
			return drawableToStream(drawable);
		}
		
		boolean isPicture = MimeUtils.isImage(file.getPath());
		if(isPicture && IconLoader.isThumbnailEnabled()) {
			String path = file.getPath();
			if(new File(path).exists()) {
				// The path is rewrapped as a file URI and read by the base class, giving the
				// original picture bytes.
				InputStream is = super.getStreamFromFile(ImageDownloader.Scheme.FILE.wrap(path), null);
				if(is != null) {
					return is;
				}
			}
		}
		
		int type = MimeUtils.getFileType(file);
		Map<?, ?> maps = IconLoader.getInstance(FileExplorerApplication.getContext())
				.getProviders();
		// Providers are keyed by the type number in string form, so type 3 looks up "3".
		ThumbnailProvider thumbnailProvider = (ThumbnailProvider) maps.get(String.valueOf(type));
		if (thumbnailProvider != null && IconLoader.isThumbnailEnabled()) {
			drawable = thumbnailProvider.loadDrawable(file);
			if (drawable == null) {
				// 除默认解析器无法解析根据文件类型获取图标
				if(!(thumbnailProvider instanceof DefaultThumbnailProvider)) {
					drawable = IconLoader.getDefaultIcon(file);
				}
			}
				
			if(drawable != null) {
				return drawableToStream(drawable);
			}
		}
		
		// Reached when no provider produced an icon; a picture still falls back to its own file
		// bytes.
		if(isPicture && IconLoader.isThumbnailEnabled()) {
			return super.getStreamFromFile(imageUri, null);
		}
		
		// Last fallback when the type has no default icon is the theme's unknown-format icon.
		drawable = IconLoader.getDefaultIcon(file);
		if (drawable == null){
			drawable = ThemeManager.getInstance().getDrawable2(R.drawable.format_unkown);
		}
		
		return drawableToStream(drawable);
	}

	@Override
	protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
		Drawable drawable = null;
		
		if(extra instanceof FileItem) {
			FileItem file = (FileItem)extra;
			drawable = IconLoader.getDefaultIcon(file);
		}
		
		if(drawable == null) {
			// The scheme prefix is cropped and the rest is parsed as a resource ID; a non-numeric
			// remainder makes parseInt throw NumberFormatException out of this method.
			String data = ImageDownloader.Scheme.DRAWABLE.crop(imageUri);
			int resId = Integer.parseInt(data);
			drawable = ThemeManager.getInstance().getDrawable2(resId);
		}
		
		if(drawable != null) {
			return drawableToStream(drawable);
		}
		
		return super.getStreamFromDrawable(imageUri, extra);
	}

	/**
	 * Draws the drawable at its intrinsic size and returns the result as lossless PNG bytes.
	 * Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones get the smaller RGB_565.
	 * Any exception, such as createBitmap rejecting a drawable with no intrinsic size, is logged
	 * and yields null.
	 */
	private static InputStream drawableToStream(Drawable drawable) {
		if(drawable == null) {
			return null;
		}
		
		InputStream result = null;
		
		try {
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), 
					drawable.getIntrinsicHeight(), 
					drawable.getOpacity() != PixelFormat.OPAQUE ? 
							Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), 
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			result = new ByteArrayInputStream(bos.toByteArray());
		} catch (Exception e) {
			Logger.d(e.toString());
			return null;
		}
		
		return result;
	}
	
	/**
	 * 获取文件的对应图标。
	 * @param file 文件。
	 */
	private static Drawable getDrawableForFile(FileItem file) {
		// When previews are off and the file has no custom or theme icon, only the default icon is
		// used.
		boolean showIcon = AppSettings.getInstance().isShowPreview()
				|| IconLoader.hasCustomIcon(file)
				|| IconLoader.hasThemeIcon(file);
		if (!showIcon) {
			return IconLoader.getDefaultIcon(file);
		}
		
		if (PathUtils.isLocalPath(file.getPath())) {
			String path = file.getPath();
			// A device path maps its device_name extra to an icon resource name; if no name maps,
			// the local default icon is used.
			if (PathUtils.isDevicePath(path)) {
				String deviceName = (String) file.getExtra("device_name");
				String resourceName = DeviceNameUtils.getIconName(deviceName);
				if (resourceName != null) {
					return ThemeManager.getInstance().getDrawableByName(resourceName);
				}
			}
			
			return IconLoader.getDefaultIcon(file);
		}
		
		// Non-local files get null, so the caller goes on to thumbnails.
		return null;
	}
	
	private static InputStream getAppIconStream(String imageUri) {
		try {
			String packName = imageUri.substring(10);
			PackageManager pm = FileExplorerApplication.getContext().getPackageManager();
			Drawable icon = pm.getApplicationIcon(pm.getPackageInfo(packName, 0).applicationInfo);
			return drawableToStream(icon);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
