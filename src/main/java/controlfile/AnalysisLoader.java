package controlfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.MimeUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small pictures drawn over file icons: the icon of the app that owns a folder (an app group or a
 * folder under Android/data or Android/obb), the picture itself for an image file, and for a
 * folder the picture of the first image in it. Pictures load off the UI thread, and the callback
 * runs on the UI thread once one is ready.
 */
public class AnalysisLoader {
    private static final int PREVIEW_SIZE = 96;
    private static AnalysisLoader instance;

    public abstract static class LoadCallback {
        protected abstract void onLoaded();
    }

    /**
     * Told once the app for a file type has been saved.
     */
    public interface AssociationCallback {
        void onAssociated();
    }

    /**
     * The app the user chose to open a file type with.
     */
    public static class AssociationInfo {
        public String type;
        public String packageName;
    }

    /**
     * The app chosen most often for a file type, and how many times it was chosen.
     */
    /**
     * A folder an uninstalled app left behind, with its size, and whether the user wants it gone.
     */
    public static class RemnantFolder {
        public final String path;
        public final long size;
        public boolean checked = true;

        public RemnantFolder(String path, long size) {
            this.path = path;
            this.size = size;
        }
    }

    public static class RecommendedApp {
        public String packageName;
        public int count;
    }

    private static final String ASSOCIATION_PREFS = "file_associations";

    private final Map<String, Drawable> icons = new ConcurrentHashMap<String, Drawable>();
    private final Set<String> requested = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, FileItem> previews = new ConcurrentHashMap<String, FileItem>();
    private final Set<String> scanned = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Told about each item of a list once it has been looked at, then once the list is done.
     */
    public interface Listener {
        void onItemAnalyzed(FileItem item);

        void onFinished();
    }

    /**
     * Looks at a listed folder's items off the UI thread: each local folder gets its number of
     * entries as the extra "child_count". The listener is called from that thread.
     */
    public void analyze(String from, final List<FileItem> items, final Listener listener) {
        final List<FileItem> copy = new ArrayList<FileItem>(items);
        new Thread() {
            @Override
            public void run() {
                for (FileItem item : copy) {
                    if (item.getFileType().isDirectory() && item.getPath() != null) {
                        String[] names = new File(item.getPath()).list();
                        if (names != null) {
                            item.setExtra("child_count", names.length);
                        }
                    }
                    listener.onItemAnalyzed(item);
                }
                listener.onFinished();
            }
        }.start();
    }

    public static synchronized AnalysisLoader getInstance() {
        if (instance == null) {
            instance = new AnalysisLoader();
        }
        return instance;
    }

    /**
     * The picture drawn over the file's icon, or null while it loads or when it has none.
     */
    public Drawable loadIcon(Context context, final FileItem file, final LoadCallback callback) {
        if (file == null || file.getPath() == null) {
            return null;
        }
        final String key = file.getPath();
        Drawable icon = icons.get(key);
        if (icon != null) {
            return icon.getConstantState() != null ? icon.getConstantState().newDrawable() : icon;
        }
        if (!requested.add(key)) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Drawable loaded = createIcon(appContext, file);
                if (loaded == null) {
                    return;
                }
                icons.put(key, loaded);
                if (callback != null) {
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded();
                        }
                    });
                }
            }
        });
        return null;
    }

    /**
     * True once a picture inside the folder was found to preview it; the first call starts the
     * search.
     */
    public boolean hasPreviewItem(final FileItem file) {
        if (file == null || file.getPath() == null || !file.getFileType().isDirectory()) {
            return false;
        }
        final String key = file.getPath();
        if (previews.containsKey(key)) {
            return true;
        }
        if (scanned.add(key)) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File[] children = new File(key).listFiles();
                    if (children == null) {
                        return;
                    }
                    for (File child : children) {
                        if (child.isFile() && MimeUtils.isImage(child.getName())) {
                            previews.put(key, new LocalFile(child));
                            return;
                        }
                    }
                }
            });
        }
        return false;
    }

    public FileItem getPreviewItem(FileItem file) {
        return file == null || file.getPath() == null ? null : previews.get(file.getPath());
    }

    private Drawable createIcon(Context context, FileItem file) {
        String pkg = getOwnerPackage(file.getPath());
        if (pkg != null) {
            try {
                return context.getPackageManager().getApplicationIcon(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        if (!file.getFileType().isDirectory() && MimeUtils.isImage(file.getPath())
                && new File(file.getPath()).isFile()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= PREVIEW_SIZE && opts.outHeight / (sample * 2) >= PREVIEW_SIZE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    /**
     * The file type an association is kept under: the lower-case extension of the name, or ""
     * for a name without one.
     */
    private static String getAssociationType(FileItem file) {
        String name = file == null ? null : file.getName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static SharedPreferences getAssociationPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(ASSOCIATION_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Saves the app that opens files of this file's type (null clears it) and counts the choice;
     * async saves on a background thread. The callback runs once it is saved.
     */
    public void setAssociation(Context context, FileItem file, final String packageName, boolean async,
                               final AssociationCallback callback) {
        final SharedPreferences prefs = getAssociationPrefs(context);
        final String type = getAssociationType(file);
        Runnable save = new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                if (packageName == null) {
                    editor.remove("assoc_" + type);
                } else {
                    String countKey = "count_" + type + "_" + packageName;
                    editor.putString("assoc_" + type, packageName);
                    editor.putInt(countKey, prefs.getInt(countKey, 0) + 1);
                }
                editor.commit();
                if (callback != null) {
                    callback.onAssociated();
                }
            }
        };
        if (async) {
            BackgroundExecutor.execute(save);
        } else {
            save.run();
        }
    }

    /**
     * The app saved for this file's type, or null when none is.
     */
    public AssociationInfo getAssociation(FileItem file) {
        String type = getAssociationType(file);
        String pkg = getAssociationPrefs(FileExplorerApplication.getInstance()).getString("assoc_" + type, null);
        if (pkg == null) {
            return null;
        }
        AssociationInfo info = new AssociationInfo();
        info.type = type;
        info.packageName = pkg;
        return info;
    }

    /**
     * The app chosen most often for this file's type, or null when none was ever chosen.
     */
    public RecommendedApp getRecommendedApp(FileItem file) {
        String prefix = "count_" + getAssociationType(file) + "_";
        RecommendedApp best = null;
        for (Map.Entry<String, ?> entry : getAssociationPrefs(FileExplorerApplication.getInstance()).getAll().entrySet()) {
            if (!entry.getKey().startsWith(prefix) || !(entry.getValue() instanceof Integer)) {
                continue;
            }
            int count = (Integer) entry.getValue();
            if (best == null || count > best.count) {
                best = new RecommendedApp();
                best.packageName = entry.getKey().substring(prefix.length());
                best.count = count;
            }
        }
        return best;
    }

    /**
     * The package an app group or an app's own data folder belongs to, or null.
     */
    private static String getOwnerPackage(String path) {
        if (path.startsWith("appfolder://")) {
            String pkg = path.substring("appfolder://".length());
            return pkg.isEmpty() ? null : pkg;
        }
        for (String marker : new String[]{"/Android/data/", "/Android/obb/"}) {
            int i = path.indexOf(marker);
            if (i >= 0) {
                String rest = path.substring(i + marker.length());
                int slash = rest.indexOf('/');
                if (slash < 0 && !rest.isEmpty()) {
                    return rest;
                }
            }
        }
        return null;
    }
}
