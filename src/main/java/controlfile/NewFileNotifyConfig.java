/*
 * Singleton CMS loader that parses the new-file notify configuration and pushes its values into
 * NewFileNotifyManager. parseResponse parses into a NewFileConfig, falls back to defaults on a
 * parse error, and caches the result for loadCached. It also records success in AppSettings2 on a
 * background executor, and reset clears the cache. When the application restricts notifications
 * and the user has not allowed them, the float and notification bar are switched off instead of
 * applying the config.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.Logger;

public class NewFileNotifyConfig extends CmsDataLoader{

    private NewFileConfig cachedResult;
    private static volatile NewFileNotifyConfig instance;

    private NewFileNotifyConfig() {
        super(EncodedKeys.encodedKey03,true);
    }

    public static NewFileNotifyConfig getInstance() {
        if (instance == null) {
            synchronized (NewFileNotifyConfig.class) {
                if (instance == null) {
                    instance = new NewFileNotifyConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected synchronized CmsResult parseResponse(String response, int numPlans, boolean alwaysAds) {
        setCmsSuccess(false);
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        ConfigLoader loader = new ConfigLoader<>(new NewFileConfig());
        try {
            loader.parse(response);
        } catch (Exception e) {
            onError(e);
            loader.loadDefault();
        }
        cachedResult = (NewFileConfig) loader.result;
        if(cachedResult ==null){ return null;}

        Logger.e("NewFileNotify",loader.toString());
        if(FileExplorerApplication.getInstance().notifyRestricted&&!AppSettings.getInstance().isNotifyAllowed()){
            NewFileNotifyManager.getInstance().setFloatOpened(false,false);
            NewFileNotifyManager.getInstance().setNotificationBarEnabled(false);
        }else {
            NewFileNotifyManager.getInstance().setEnabled(loader.enabled);
            NewFileConfigItem item = cachedResult.data;
            if(item !=null){
                setCmsSuccess(true);
                NewFileNotifyManager.getInstance().setCmsEnabled(item.cmsEnabled);
                // The interval is set twice. It first gets initialIntervalHours, then 0 when
                // intervals are disabled in settings, or intervalHours otherwise.
                NewFileNotifyManager.getInstance().setIntervalHours(item.initialIntervalHours);
                NewFileNotifyManager.getInstance().setSizeLimit(item.sizeLimit);
                NewFileNotifyManager.getInstance().setShowLimit(item.showLimit);
                NewFileNotifyManager.getInstance().setFileTypes(item.fileTypes);
                if (AppSettings2.getInstance().isIntervalDisabled()){
                    NewFileNotifyManager.getInstance().setIntervalHours(0);
                }else {
                    NewFileNotifyManager.getInstance().setIntervalHours(item.intervalHours);
                }
            }
        }
        return cachedResult;
    }

    @Override
    protected CmsResult loadCached() {
        return cachedResult;
    }

    @Override
    public void reset() {
        super.reset();
        cachedResult = null;
    }

    /**
     * There is no built-in default: the success flag is cleared and null returned.
     */
    @Override
    protected String getDefaultValue() {
        setCmsSuccess(false);
        return null;
    }

    /**
     * The write runs on BackgroundExecutor, so the stored flag can lag behind the call.
     */
    private void setCmsSuccess(final boolean value){
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppSettings2.getInstance().putBoolean("key_new_file_notify_cms_get_success",value);
            }
        });
    }
}
