/*
 * Loads the Amazon channel control config through the CmsDataLoader base. parseResponse turns a
 * response string into an AmazonChannelData via ConfigLoader, and processResult keeps that result
 * in config before handing it to the base class. getDefaultValue supplies a built-in JSON payload,
 * and a static check reports whether the app channel is Amazon.
 */
package controlfile;

import com.manager.explorer.pop.view.AppInfo;

/**
 * Channel config used on Amazon builds.
 */

public class AmazonChannelConfig extends CmsDataLoader {
    private AmazonChannelData config;

    private static boolean isAmazon;

    private static AmazonChannelConfig instance;

    private AmazonChannelConfig() {
        super(EncodedKeys.encodedKey16, true);
    }

    /**
     * The outer test skips locking once the instance exists; the inner test stops two threads that
     * both saw null from each creating one.
     */
    public static AmazonChannelConfig getInstance() {
        if (instance == null) {
            synchronized (AmazonChannelConfig.class) {
                if (instance == null) {
                    instance = new AmazonChannelConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected CmsResult parseResponse(String response, int type, boolean success) {
        ConfigLoader loader = new ConfigLoader<AmazonChannelData>(new AmazonChannelData());
        try {
            // A parse failure is only logged, so the method still returns whatever result the
            // loader holds.
            loader.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loader.result;
    }

    @Override
    protected CmsResult processResult(CmsResult state) {
        config = (AmazonChannelData) state;
        return super.processResult(state);
    }

    @Override
    protected String getDefaultValue() {
        // Fallback payload: version_code is the running app's, and both swipe and charge saver are
        // off.
        return "{" +
                "    \"enable\": \"true\"," +
                "    \"name\": \"amazon_channel_config\"," +
                "    \"datas\": {" +
                "        \"version_code\": " + AppInfo.getVersionCode() + "," +
                "        \"control_range\": \"all\"," +
                "        \"swipe_enable\": \"false\"," +
                "        \"charge_saver_enable\": \"false\"" +
                "    }" +
                "}";
    }

    public static boolean checkAmazonChannel() {
        // The match ignores case, so "amazon" also counts; the result is also kept in isAmazon.
        isAmazon = AppInfo.channel.equalsIgnoreCase("Amazon");
        return isAmazon;
    }
}
