/*
 * Decides whether the category unlock prompt may show and builds its two display strings. canShow
 * passes only if the inherited checks pass and resolveDisplayNames can build a title and a group
 * label from the scene arguments. resolveDisplayNames first filters on the path scope and the
 * category. It then maps the category to a localized title and the group name to a folder label or
 * an app label. It stores both in fields only when every step succeeds.
 */
package controlfile;

import android.content.pm.PackageManager;
import android.text.TextUtils;


import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;

/**
 * 用来定制大分类的动态文字。
 */

public class CategoryUnlockAction extends UnlockSceneAction {
    /**
     * Set together with groupLabel, and only when resolveDisplayNames returns true; on any failed
     * check both keep their previous values, which are null on a fresh instance.
     */
    private String categoryTitle;
    private String groupLabel;

    public CategoryUnlockAction(int sceneId, int data) {
        super(sceneId, data);
    }

    @Override
    public boolean canShow() {
        // The base checks run first and report their own error codes, so the argument lookups and
        // package queries happen only for a scene that could otherwise show.
        return super.canShow() && resolveDisplayNames();
    }

    @Override
    protected void showUnlockScene() {
        super.showUnlockScene();
    }



    /** The path below its storage volume's root, or null off the volumes. */
    private static String relativePath(String path) {
        String root = PathUtils.getStorageRoot(path);
        // Example: if PathUtils gives the root "/storage/emulated/0" for
        // "/storage/emulated/0/Android/data/x", the result is "/Android/data/x"; a path equal to
        // its root gives "", which the caller rejects just like null.
        return root == null ? null : path.substring(root.length());
    }

    private boolean resolveDisplayNames() {
        String path = arguments.getString("path", "");
        String groupName = arguments.getString("groupName", "");
        int category = arguments.getInt("category", -1);
        boolean isLogPath = arguments.getBoolean("isLogPath", false);
        // The defaults mark a missing argument: "" for the strings and -1 for category; category
        // 100 is rejected along with them.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(groupName) || category == -1 || category == 100) {
            return false;
        }
        // settings is never null (the base keeps a default). It must be an
        // ExplorerSceneConfig, or this cast throws ClassCastException.
        ExplorerSceneConfig config = (ExplorerSceneConfig) settings;
        boolean isRegisterScoped = config.isRegisterScoped();
        // With scoped registration the path must sit on a storage volume and, unless it is a log
        // path, lie under /android/data/ relative to the volume root, compared in lower case;
        // without scoped registration only log paths pass.
        if(isRegisterScoped){
            String storagePath = relativePath(path);
            if(TextUtils.isEmpty(storagePath)){
                return false;
            }
            if(!storagePath.toLowerCase().startsWith("/android/data/") && !isLogPath){
                return false;
            }
        }else if(!isLogPath){
            return false;
        }

        String title;
        String packageLabel;
        // Category to title: 1 uses index 1, 2 uses 3, 3 uses 4, 4 uses 2 but only when the config
        // enables APKs, and 6 uses 5, so the array needs at least six entries; 5 uses a separate
        // string, and any other category fails.
        String[] array = FileExplorerApplication.getInstance().getResources().getStringArray(com.velvatra.exfile.explorer.exmanager.R.array.unlock_category_names);
        switch (category) {
            case 1:
                title = array[1];
                break;
            case 2:
                title = array[3];
                break;
            case 3:
                title = array[4];
                break;
            case 4:
                if(config.isApkEnabled()){
                    title = array[2];
                }else {
                    return false;
                }
                break;
            case 5:
                title = FileExplorerApplication.getInstance().getResources().getString(com.velvatra.exfile.explorer.exmanager.R.string.action_compress);
                break;
            case 6:
                title = array[5];
                break;
            default:
                return false;
        }

        // The fixed folder names are matched case-sensitively, so "dcim" falls through to the
        // package-name branch.
        if ("DCIM".equals(groupName)) {
            packageLabel =  FileExplorerApplication.getInstance().getResources().getString(com.velvatra.exfile.explorer.exmanager.R.string.log_txt_dcim);
        } else if ("Screenshots".equals(groupName)) {
            packageLabel =  FileExplorerApplication.getInstance().getResources().getString(com.velvatra.exfile.explorer.exmanager.R.string.log_txt_screenhot);
        } else if ("Download".equals(groupName)) {
            packageLabel =  FileExplorerApplication.getInstance().getResources().getString(com.velvatra.exfile.explorer.exmanager.R.string.log_txt_download);
        } else if ("Backups".equals(groupName)) {
            packageLabel =  FileExplorerApplication.getInstance().getResources().getString(com.velvatra.exfile.explorer.exmanager.R.string.log_txt_backup);
        } else if ("SDCards".equals(groupName)) {
            packageLabel =  FileExplorerApplication.getInstance().getResources().getString(com.velvatra.exfile.explorer.exmanager.R.string.log_txt_root);
        } else {
            // 其他分组名按包名解析应用名称
            PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
            try {
                // Any failure here, such as an unknown package, is caught, so a group name that
                // cannot be resolved rejects the scene instead of throwing.
                packageLabel = pm.getPackageInfo(groupName, 0).applicationInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        this.categoryTitle = title;
        this.groupLabel = packageLabel;
        return true;
    }
}
