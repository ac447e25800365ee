package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.MimeUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons of the kinds of entries, by FileMode key, by MimeUtils type or by a file's own path. Kinds
 * without a registered icon show the icon of their type, else the plain file icon. The instance
 * holds the thumbnail providers, by MimeUtils type.
 */
public class IconLoader {
    private static final Map<String, Drawable> icons = new HashMap<String, Drawable>();
    private static IconLoader instance;

    private final Context context;
    private final Map<String, ThumbnailProvider> providers = new HashMap<String, ThumbnailProvider>();

    private IconLoader(Context context) {
        this.context = context;
        providers.put(String.valueOf(MimeUtils.TYPE_APK), new DefaultThumbnailProvider(context));
        register(new ImageThumbnailProvider(context));
        register(new VideoThumbnailProvider(context));
    }

    /**
     * The provider makes the thumbnails of the types of its extensions.
     */
    private void register(BaseThumbnailProvider provider) {
        for (String ext : provider.getSupportedExtensions()) {
            providers.put(String.valueOf(MimeUtils.getFileType(ext)), provider);
        }
    }

    /**
     * The edge, in pixels, of the square a file's thumbnail is made to fill: 96 dp.
     */
    public static int getThumbnailSize(FileItem file) {
        float density = FileExplorerApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (96 * density + 0.5f);
    }

    public static synchronized IconLoader getInstance(Context context) {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new IconLoader(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public Map<String, ThumbnailProvider> getProviders() {
        return providers;
    }

    public static synchronized void register(String key, Drawable icon) {
        icons.put(key, icon);
    }

    public static synchronized Drawable getIcon(String key) {
        Drawable icon = icons.get(key);
        if (icon == null) {
            int resId = -1;
            try {
                resId = getIconResIdForType(Integer.parseInt(key));
            } catch (NumberFormatException e) {
                // a kind key, not a type
                if (FileMode.FOLDER.getKey().equals(key)) {
                    resId = R.drawable.format_folder;
                }
            }
            icon = FileExplorerApplication.getInstance().getResources()
                    .getDrawable(resId != -1 ? resId : R.drawable.format_file);
        }
        return icon.getConstantState() != null ? icon.getConstantState().newDrawable() : icon;
    }

    /**
     * The icon resource of the file's type; -1 when the type has none of its own.
     */
    public static int getIconResId(FileItem file) {
        return getIconResIdForType(MimeUtils.getFileType(file));
    }

    private static int getIconResIdForType(int type) {
        if (type == MimeUtils.TYPE_FOLDER) {
            return R.drawable.format_folder;
        } else if (MimeUtils.isImage(type)) {
            return R.drawable.format_picture;
        } else if (MimeUtils.isAudio(type)) {
            return R.drawable.format_music;
        } else if (MimeUtils.isVideo(type)) {
            return R.drawable.format_video;
        } else if (type >> 16 == MimeUtils.TYPE_DOCUMENT >> 16) {
            return R.drawable.format_text;
        } else if (MimeUtils.isArchive(type)) {
            return R.drawable.format_zip;
        } else if (type >> 16 == MimeUtils.TYPE_APK >> 16) {
            return R.drawable.format_app;
        }
        return -1;
    }

    /**
     * True when the user lets files show previews of their content.
     */
    public static boolean isThumbnailEnabled() {
        return AppSettings.getInstance().isShowPreview();
    }

    /**
     * True for pictures and for types a thumbnail provider handles.
     */
    public static boolean isThumbnailSupported(FileItem file) {
        if (file.getFileType().isDirectory()) {
            return false;
        }
        int type = MimeUtils.getFileType(file);
        return MimeUtils.isImage(type) || getInstance(null).providers.containsKey(String.valueOf(type));
    }

    /**
     * True when an icon was registered for this very file.
     */
    public static synchronized boolean hasCustomIcon(FileItem file) {
        return file.getPath() != null && icons.containsKey(file.getPath());
    }

    /**
     * True when the theme registered an icon for the file's kind.
     */
    public static synchronized boolean hasThemeIcon(FileItem file) {
        return icons.containsKey(file.getFileType().getKey());
    }

    /**
     * The icon of the file's kind: its own or its kind's registered icon, else the icon of its
     * type; the plain file icon when there is no file.
     */
    public static Drawable getFileIcon(FileItem file) {
        if (file == null) {
            return getIcon(String.valueOf(MimeUtils.TYPE_FILE));
        }
        if (hasCustomIcon(file)) {
            return getIcon(file.getPath());
        }
        if (hasThemeIcon(file)) {
            return getIcon(file.getFileType().getKey());
        }
        return getIcon(String.valueOf(MimeUtils.getFileType(file)));
    }

    /**
     * The icon a file shows instead of a preview: its own or its kind's registered icon, else the
     * icon of its type. Null when the file gets a preview of its content.
     */
    public static Drawable getDefaultIcon(FileItem file) {
        if (hasCustomIcon(file)) {
            return getIcon(file.getPath());
        }
        if (hasThemeIcon(file)) {
            return getIcon(file.getFileType().getKey());
        }
        if (isThumbnailEnabled() && isThumbnailSupported(file)) {
            return null;
        }
        return getIcon(String.valueOf(MimeUtils.getFileType(file)));
    }
}
