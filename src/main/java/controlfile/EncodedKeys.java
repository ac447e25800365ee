/*
 * Holds configuration keys as static final strings. Each is computed when the class is
 * initialized, by calling selectKey with four candidates or selectKeyFallback with two. Because
 * the initializers are method calls, the fields are not compile-time constants. Other classes
 * therefore read them at run time instead of inlining them. The first read of any field runs every
 * initializer in declaration order.
 */
package controlfile;

import com.manager.explorer.pop.utils.FeatureChecker;

/**
 * CMS 配置项的 key，当前所有 key 均为空字符串
 */
public class EncodedKeys {

    /**
     * Candidates are passed in selectKey's parameter order: globalKey, internationalKey,
     * chineseKey, elephantKey. Some calls, like this one, pass an empty literal in the first or
     * last slot.
     */
    public static final String encodedKey01 = selectKey("",             "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey02 = selectKey("CMS_KEY_PLACEHOLDER",   "CMS_KEY_PLACEHOLDER",   "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey03 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");


    public static final String encodedKey04 = selectKey("",             "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey05 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey06 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey07 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey08 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey09 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey10 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey11 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey12 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey13 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey14 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey15  = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey16 = selectKey("", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey17 = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "");

    public static final String encodedKey18 = selectKey("", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "");

    /**
     * selectKeyFallback takes only the globalKey and internationalKey candidates.
     */
    public static final String encodedKey19 = selectKeyFallback("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");


    public static final String encodedKey20 = selectKeyFallback("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey21 = selectKeyFallback("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey22 = selectKey("", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey23 = selectKey("", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "");

    public static final String encodedKey24 = selectKeyFallback("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String encodedKey25 = selectKeyFallback("CMS_KEY_PLACEHOLDER" ,"CMS_KEY_PLACEHOLDER");

    public static final String encodedKey26 = selectKeyFallback("CMS_KEY_PLACEHOLDER" ,"CMS_KEY_PLACEHOLDER");

    public static final String encodedKey27 = selectKeyFallback("CMS_KEY_PLACEHOLDER" ,"CMS_KEY_PLACEHOLDER");


    /**
     * The named keys below use the same four-candidate form as the numbered ones above.
     */
    public static final String CARD_FACTORY = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String APP_CONFIG = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String SHORTCUT = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String OPEN_SCREEN_AD = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String CMS_CONFIG = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String CMS_SWITCH = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String CMS_SETTING = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String CMS_RULE = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String CMS_OPTION = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String ANALYSIS = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String FLOATING_WINDOW = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String PREMIUM_ITEM = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String VIEW_CONFIG = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String PREMIUM = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String PREMIUM_PROMO = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String PREMIUM_DISPLAY = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String UPDATE_NOTICE = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String classifySortKey = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String thirdPartyAppKey = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String APK_PROPERTY_RECOMMEND = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");

    public static final String SAMPLING_DATA_SWITCH = selectKey("CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER", "CMS_KEY_PLACEHOLDER");


    // 两个分支都返回空字符串
    private static String selectKey(String globalKey, String internationalKey, String chineseKey, String elephantKey) {
        // FeatureChecker.isGlobalVersion is called once per selectKey call during class
        // initialization. If it throws, initialization fails with ExceptionInInitializerError, and
        // every later use of this class fails with NoClassDefFoundError.
        if (FeatureChecker.isGlobalVersion()) {
            return "";
        }
        return "";
    }

    /**
     * Unlike selectKey, this makes no FeatureChecker call.
     */
    private static String selectKeyFallback(String globalKey, String internationalKey) {
        return "";
    }
}
