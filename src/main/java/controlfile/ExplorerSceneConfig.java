package controlfile;

/**
 * Scene settings of the explorer's category prompts: whether the app registers app folders under
 * scoped storage (/Android/data), and whether the APK category may be offered.
 */
public class ExplorerSceneConfig extends SceneSettings {
    public boolean registerScoped;
    public boolean apkEnabled;

    public boolean isRegisterScoped() {
        return registerScoped;
    }

    public boolean isApkEnabled() {
        return apkEnabled;
    }
}
