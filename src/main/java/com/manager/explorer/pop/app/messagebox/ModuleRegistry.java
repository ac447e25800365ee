/*
 * Keeps a process-wide map from CMS keys to the loaders that parse each module's configuration.
 * registerAll must run before getHandler can return anything: it refills the map and then makes
 * each loader load its data. Callers look loaders up by the same keys and cast them to the type
 * they expect.
 */
package com.manager.explorer.pop.app.messagebox;

import android.text.TextUtils;

import com.manager.explorer.biz.cards.cardfactory.CardFactoryConfig;
import com.manager.explorer.pop.app.analysis.AnalysisConfig;
import com.manager.explorer.pop.app.openscreenad.OpenScreenAdConfig;
import com.manager.explorer.pop.app.premium.PremiumDisplayConfig;
import com.manager.explorer.pop.app.premium.PremiumItemConfig;
import com.manager.explorer.pop.app.premium.PremiumManager;
import com.manager.explorer.pop.app.premium.PremiumPromoConfig;
import com.manager.explorer.pop.app.shortcut.ShortcutManager;
import com.manager.explorer.pop.view.utils.ViewConfig;
import com.manager.explorer.ui.floatingwindows.FloatingWindowConfig;
import com.manager.explorer.ui.topclassify.ClassifySortConfig;

import controlfile.AmazonChannelConfig;
import controlfile.AppConfig;
import controlfile.CmsConfigLoader;
import controlfile.CmsDataLoader;
import controlfile.CmsOptionLoader;
import controlfile.CmsRuleLoader;
import controlfile.CmsSettingLoader;
import controlfile.CmsSwitchLoader;
import controlfile.EncodedKeys;
import controlfile.NewFileNotifyConfig;
import controlfile.RateConfig;
import controlfile.RecommendManager;
import controlfile.SamplingDataSwitch;
import controlfile.SettingsStore;
import controlfile.ThirdPartyApp;

import java.util.HashMap;
import java.util.Map;

/**
 * cms模块注册器
 */
public final class ModuleRegistry {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A plain HashMap with no synchronization. Iteration order is not the registration order.
     */
    private Map<String, CmsDataLoader> handlers = new HashMap<String, CmsDataLoader>();

    private ModuleRegistry() {
    }

    /**
     * 注册
     */
    public void registerAll() {
        // Clearing first means a repeated call rebuilds the map from scratch. Loaders created with
        // new here are replaced by fresh instances, while the singleton loaders are registered
        // again as the same objects.
        handlers.clear();

        putHandler(EncodedKeys.encodedKey01, new MessageBox(EncodedKeys.encodedKey01));
        //新文件通知
        putHandler(EncodedKeys.encodedKey03, NewFileNotifyConfig.getInstance());
        //卡片工厂
        putHandler(EncodedKeys.CARD_FACTORY, CardFactoryConfig.getInstance());
        putHandler(EncodedKeys.APP_CONFIG, AppConfig.getInstance());
        putHandler(EncodedKeys.encodedKey04, SettingsStore.getInstance());
        putHandler(EncodedKeys.SHORTCUT, ShortcutManager.getInstance());
        //开屏广告配置
        putHandler(EncodedKeys.OPEN_SCREEN_AD, new OpenScreenAdConfig());
        putHandler(EncodedKeys.CMS_CONFIG, new CmsConfigLoader());
        putHandler(EncodedKeys.CMS_SWITCH, new CmsSwitchLoader());
        putHandler(EncodedKeys.CMS_SETTING, new CmsSettingLoader());
        putHandler(EncodedKeys.CMS_RULE, new CmsRuleLoader());
        putHandler(EncodedKeys.CMS_OPTION, new CmsOptionLoader());
        //第三方应用推荐配置
        putHandler(EncodedKeys.thirdPartyAppKey, new ThirdPartyApp.ConfigLoader());
        putHandler(EncodedKeys.ANALYSIS, new AnalysisConfig());
        putHandler(EncodedKeys.encodedKey13, new RateConfig());
        putHandler(EncodedKeys.FLOATING_WINDOW, FloatingWindowConfig.getInstance());
        putHandler(EncodedKeys.PREMIUM_ITEM, new PremiumItemConfig());
        putHandler(EncodedKeys.APK_PROPERTY_RECOMMEND, new RecommendManager());
        //亚马逊渠道判断
        if (AmazonChannelConfig.checkAmazonChannel()) {
            putHandler(EncodedKeys.encodedKey16, AmazonChannelConfig.getInstance());
        }
        //首页分类顺序
        putHandler(EncodedKeys.classifySortKey, new ClassifySortConfig());
        putHandler(EncodedKeys.VIEW_CONFIG, new ViewConfig());
        //数据采样开关
        putHandler(EncodedKeys.SAMPLING_DATA_SWITCH, new SamplingDataSwitch());
        //高级版本配置
        putHandler(EncodedKeys.PREMIUM, PremiumManager.getInstance());
        putHandler(EncodedKeys.PREMIUM_PROMO, PremiumPromoConfig.getInstance());
        putHandler(EncodedKeys.PREMIUM_DISPLAY, PremiumDisplayConfig.getInstance());
        //软件更新
        putHandler(EncodedKeys.UPDATE_NOTICE, UpdateNoticeManager.getInstance());

        // For cacheable loaders, fetchSync runs before loadData. Because the map is a HashMap, the
        // loaders run in no fixed order, so no loader can rely on another having loaded first.
        for (CmsDataLoader handler : handlers.values()) {
            if (handler.isCacheable()) {
                handler.fetchSync();
            }
            handler.loadData();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends CmsDataLoader> T getHandler(String key) {
        if (TextUtils.isEmpty(key)) return null;

        return (T) handlers.get(key);
    }

    private void putHandler(String key, CmsDataLoader handler) {
        // Keys that are null or empty are skipped. A duplicate key replaces the loader registered
        // earlier.
        if (TextUtils.isEmpty(key)) return;

        handlers.put(key, handler);
    }
}
