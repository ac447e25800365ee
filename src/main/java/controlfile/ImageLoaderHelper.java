/*
 * Wraps Universal Image Loader in static helpers that show file pictures, resources and app icons
 * in image views. The loader is set up lazily against the application context, with shared default
 * options, and is rebuilt when that context changes. displayImage is the common path for most
 * display helpers: it chooses a themed placeholder, shows it at once, stores the file item as the
 * view's tag and starts the load. When a load completes or fails, applyFileBadges reads the item
 * back from the tag and draws analysis overlays and corner badges, which only an ESImageView can
 * show. The builder and displayers are static and shared across calls.
 */
package controlfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppPaths;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.ESImageView;
import com.manager.explorer.ui.pcs.PcsNotifier;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.impl.pcs.PcsFile;
import com.manager.fs.util.FileSizeFormatter;
import com.manager.fs.util.UnlockedFiles;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class ImageLoaderHelper {
	private static ImageLoader imageLoader;
	/**
	 * Created once and then rewritten by each displayImage call before it builds, so every call
	 * sets its own downloader extra, caching, displayer and loading drawable.
	 */
	private static DisplayImageOptions.Builder optionsBuilder;
	private static DisplayImageOptions displayOptions;
	private static ImageDisplayer defaultDisplayer;
	private static ImageDisplayer musicDisplayer;
	/**
	 * The context the loader was last set up with; a different application context makes
	 * initImageLoader rebuild the loader.
	 */
	private static Context loaderContext;

	public static ImageLoader getImageLoader() {
		initImageLoader();
		return imageLoader;
	}

	/**
	 * Runs once per application, because the early return fires as soon as the loader exists for
	 * it. The display options must be built first, since the configuration takes them as its
	 * defaults.
	 */
	public static void initImageLoader() {
		if(imageLoader != null && loaderContext == FileExplorerApplication.getContext()) return ;
		// getInstance below returns the same singleton, so the old one is destroyed first to let
		// init take the new configuration.
		if(imageLoader != null) imageLoader.destroy();
		loaderContext = FileExplorerApplication.getContext();
		initDisplayOptions();
		// Ten loading threads, memory-cached bitmaps limited to 320x480, reads through
		// FileImageDownloader, and a disk cache in .image under the base directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(FileExplorerApplication.getContext())
		.imageDownloader(new FileImageDownloader(FileExplorerApplication.getContext()))
		.defaultDisplayImageOptions(displayOptions)
		.threadPoolSize(10)
		.memoryCacheExtraOptions(320, 480)
		.diskCache(new ImageDiskCache(new File(AppPaths.BASE_DIR + "/.image")))
		.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	public static boolean isImageLoaderReady(){
	    return imageLoader != null;
	}

	private static void initDisplayOptions(){
	    // Built once: RGB_565 bitmaps at 2 bytes a pixel, integer sampling on decode, EXIF
	    // orientation applied, and memory caching only.
	    if(displayOptions == null){
	        displayOptions = new DisplayImageOptions.Builder()
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .considerExifParams(true)
	        .cacheInMemory(true)
	        .cacheOnDisk(false)
	        .build();
	    }
	}
	
	public static DisplayImageOptions.Builder createOptionsBuilder() {
		initDisplayOptions();
		// A fresh builder seeded from the shared options, so callers can change it without
		// touching displayOptions.
		return new DisplayImageOptions.Builder().cloneFrom(displayOptions);
	}

	
	/**
	 * 
	 * @param path 文件路径、资源路径或应用图标路径,为 null 时只显示默认图片
	 * @param item 图片对应的文件,可以为 null
	 * @param defaultResourceId 默认显示的图片, -1 时按文件类型选择
	 */
	public static void displayImage(String path, ImageView image, FileItem item,
			int defaultResourceId, boolean resize) {
		if(optionsBuilder == null) { 
			optionsBuilder = createOptionsBuilder();
			optionsBuilder.considerExifParams(true);
		}
		// The item goes to the downloader as its extra; resize decides only whether the result is
		// cached in memory.
		optionsBuilder.extraForDownloader(item);
		optionsBuilder.cacheInMemory(resize).cacheOnDisk(false);
		
		// Placeholder choice: an explicit id wins, then the item's type icon, then the
		// unknown-format icon. For example, -1 with a null item ends at format_unkown.
		if (defaultResourceId == -1 && item != null) {
			defaultResourceId = IconLoader.getIconResId(item);
		}
		
		if (defaultResourceId == -1) {
			defaultResourceId = R.drawable.format_unkown;
		}
		
		// Music placeholders use their own displayer; both displayers are made once and then
		// shared.
		if(defaultResourceId == R.drawable.format_music){
			if(musicDisplayer == null){
				musicDisplayer = new MusicImageDisplayer();
			}
			optionsBuilder.displayer(musicDisplayer);
		}else{
		    if(defaultDisplayer == null ) {
		        defaultDisplayer = new DefaultImageDisplayer();
		    }
		    optionsBuilder.displayer(defaultDisplayer);
		}

		Drawable defaultDrawable = ThemeManager.getInstance().getDrawable2(defaultResourceId);
		
		// The tag lets the listener find the item once the load ends, so badges follow the latest
		// item set on this view.
		image.setImageDrawable(defaultDrawable);
		image.setTag(item);
		optionsBuilder.showImageOnLoading(defaultDrawable);
		
	    if (path != null) {
			getImageLoader().displayImage(path,
					image, optionsBuilder.build(),
					new ImageLoadListener(){
	                    @Override
	                    public void onLoadCancelled(String arg0, View arg1) {
	                    }

	                    @Override
	                    public void onLoadStarted(String arg0, View arg1) {
	                    }

	                    @Override
	                    public void onLoadComplete(String arg0, View view, Bitmap arg2) {
	                        // Badges are applied only after the picture settles, on success or
	                        // failure alike.
	                        if (view != null && view.getTag() != null) {
	                            applyFileBadges((ImageView) view, (FileItem) view.getTag());
	                        }
	                    }

	                    @Override
	                    public void onLoadFailed(String arg0, View view, FailReason arg2) {
	                        if (view != null && view.getTag() != null) {
	                            applyFileBadges((ImageView) view, (FileItem) view.getTag());
	                        }
	                    }
					
					});
		} else {
			// With no path nothing loads, and any pending load for this view is cancelled so it
			// cannot replace the placeholder.
			getImageLoader().cancelDisplayTask(image);
		}
	}
	
	public static void displayImageOrResource(int resource, ImageView image, FileItem item) {
		// Without an item the resource is loaded through its drawable URI. With one, only the
		// placeholder is set, because the path is null, and badges are left to the caller.
		if (item == null) {
			displayResource(resource, image);
		} else {	
			displayImage(null, image, item, resource, true);
		}
	}

	/**
	 * 显示资源图片,如@drawable/picxxx...
	 */
	public static void displayResource(int resource, ImageView image) {
		String path = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resource));
		displayImage(path, image, null, resource, true);
	}

	/**
	 * 显示本地文件图片
	 */
	public static void displayFile(String resource, ImageView image, FileItem item) {
		String path = ImageDownloader.Scheme.FILE.wrap(resource);
		// Passes -1 so the placeholder follows the item's type.
		displayFileWithOptions(resource, image, item, -1, true);
	}
	
	public static void displayFileWithOptions(String resource, ImageView image, FileItem item, int resourceId, boolean isResize){
		displayImage(ImageDownloader.Scheme.FILE.wrap(resource), image, item, resourceId, isResize);
	}
	
	public static void displayFileWithListener(String resource, ImageView image, ImageLoadListener listener) {
		// Uses the loader's default options and the caller's listener, with no placeholder, tag or
		// badges from this class.
		getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(resource), image, listener);
	}

	public static Drawable getThemeDrawable(int resourceId) {
		return ThemeManager.getInstance().getDrawable2(resourceId);
	}

	public static Drawable getAltThemeDrawable(int resourceId) {
		return ThemeManager.getInstance().getThemedDrawable(resourceId);
	}

	public static void pauseLoading() {
		getImageLoader().pause();
	}
	
	public static void resumeLoading() {
		getImageLoader().resume();
	}
	
	public static void restartLoading() {
		pauseLoading();
		resumeLoading();
	}
	
	public static void applyFileBadges(ImageView view, final FileItem file) {
		// Null files and views other than ESImageView are left unchanged.
		if (file == null || !(view instanceof ESImageView)){
			return;
		}
		ThemeManager theme = ThemeManager.getInstance();
		ESImageView eimage = (ESImageView)view;
		// When an analysis icon finishes loading later, the file's whole icon is redrawn through
		// displayFileIcon.
		AnalysisLoader.LoadCallback cb = new AnalysisLoader.LoadCallback() {
			@Override
			protected void onLoaded() {
				Logger.d("folder onLoaded");
				displayFileIcon(file, view);
			}
		};
		// Up to three overlay sources run in order, and a later non-null icon is set after an
		// earlier one: a non-local file's own icon, then an AnalysisGroup's first file, then a
		// registered preview item.
		if (!AppConfig.hideAnalysisPreview && !(file instanceof LocalFile)) {
			Drawable topDrawable = AnalysisLoader.getInstance().loadIcon(FileExplorerApplication.getContext(), file, cb);
			if (topDrawable != null) {
				eimage.setOverlayImage(topDrawable,0.5f);
			}
		}
		//分析文件分组,预览首项文件
		if(file instanceof AnalysisGroup) {
			Drawable topDrawable = AnalysisLoader.getInstance().loadIcon(FileExplorerApplication.getContext(), ((AnalysisGroup)file).files.get(0), cb);
			if (topDrawable != null) {
				eimage.setOverlayImage(topDrawable,0.5f);
			}
		}
		if (AnalysisLoader.getInstance().hasPreviewItem(file)) {
			FileItem fileLoader = AnalysisLoader.getInstance().getPreviewItem(file);
			Drawable topDrawable = AnalysisLoader.getInstance().loadIcon(FileExplorerApplication.getContext(), fileLoader, cb);
			if (topDrawable != null) {
				eimage.setOverlayImage(topDrawable,0.5f);
			}
		}
		//分享
		if(FileSizeFormatter.isSharedFile(file)) {
			eimage.setLeftCornerImage(theme.getDrawable2(R.drawable.pcs_icon_share));
		}else if (file.isShortcut()) {
			eimage.setLeftCornerImage(theme.getDrawable2(R.drawable.icon_folder_shortcut));
		} else if (UnlockedFiles.entries.size() > 0 && PathUtils.isLockedFile(file.getPath()) && UnlockedFiles.entries.get(PathUtils.getLockKey(file.getPath())) != null) {			
			eimage.setLeftCornerImage(theme.getDrawable2(R.drawable.file_unlock));
		}
		//PCS
		if (file instanceof PcsFile && PcsNotifier.hasUnreadMessage()) {
			eimage.showTopCornerImage(theme.getDrawable2(R.drawable.pcs_message_one),0.2f);
		} else {
			eimage.setTopCornerImage(null);
		}
		eimage.invalidate();
	}
	
	public static void displayFileIcon(FileItem file, ImageView view){
	    displayFileIconWithDefault(file, view, IconLoader.getIconResId(file));
	}
	
	public static void displayFileIconWithDefault(FileItem file, ImageView view, int defaultResource){
	    // Previewable files go through the loader, whose listener adds badges afterwards. Other
	    // files get the plain icon and their badges at once, since no load runs that would add
	    // them.
	    if(IconLoader.isThumbnailSupported(file)) {
	        // 仅显示图片缩略图
	        displayFileWithOptions(file.getPath(), view, file, defaultResource, true);
	    }else{
	            displayImageOrResource(defaultResource, view, file);
	            applyFileBadges(view, file);
	    }
	}
	
	/**
	 * Shows the preview of the local file at path, with the drawable until it is ready and in
	 * its place when there is none; badges follow when it is done.
	 */
	public static void loadThumbnail(String path, ImageView image, FileItem item, Drawable defaultDrawable, boolean resize) {
		// A builder of its own rather than displayImage's shared one; the same drawable serves
		// while loading and on failure.
		DisplayImageOptions.Builder builder = createOptionsBuilder();
		builder.extraForDownloader(item).cacheInMemory(resize).cacheOnDisk(false)
				.showImageOnLoading(defaultDrawable).showImageOnFail(defaultDrawable);
		if (defaultDisplayer == null) {
			defaultDisplayer = new DefaultImageDisplayer();
		}
		builder.displayer(defaultDisplayer);
		image.setImageDrawable(defaultDrawable);
		image.setTag(item);
		getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(path), image, builder.build(), new ImageLoadListener() {
			@Override
			public void onLoadCancelled(String uri, View view) {
			}

			@Override
			public void onLoadStarted(String uri, View view) {
			}

			@Override
			public void onLoadComplete(String uri, View view, Bitmap bitmap) {
				if (view != null && view.getTag() != null) {
					applyFileBadges((ImageView) view, (FileItem) view.getTag());
				}
			}

			@Override
			public void onLoadFailed(String uri, View view, FailReason reason) {
				if (view != null && view.getTag() != null) {
					applyFileBadges((ImageView) view, (FileItem) view.getTag());
				}
			}
		});
	}

	/**
	 * Shows the icon on the view, stopping any preview still loading for it, with the item's
	 * badges.
	 */
	public static void loadIcon(Drawable icon, ImageView image, FileItem item) {
		getImageLoader().cancelDisplayTask(image);
		image.setImageDrawable(icon);
		image.setTag(item);
		applyFileBadges(image, item);
	}

	public static void displayAppIcon(String packageName, ImageView iconView){
        displayImage("appIcon://" + packageName, iconView, null, R.drawable.format_app, true);
	}
}
