/*
 * Loads the sampling switch configuration through the CMS loader under its encoded key.
 * parseResponse logs the raw payload and parses it into a SamplingSwitchConfig. When the parser
 * did not handle the data, defaults are loaded instead. It returns the parsed result, or null if
 * parsing threw.
 */
package controlfile;

import com.manager.explorer.util.Logger;

public class SamplingDataSwitch extends CmsDataLoader {

    public SamplingDataSwitch() {
        super(EncodedKeys.SAMPLING_DATA_SWITCH, true);
    }

    @Override
    protected CmsResult parseResponse(String data, int httpCode, boolean isHttps) {
        Logger.info("SamplingDataSwitchCMS", "data received:" + data);
        ConfigLoader<SamplingSwitchConfig> samplingLoader = new ConfigLoader<>(new SamplingSwitchConfig());
        try {
            samplingLoader.parse(data);
            // If handled is false after parse, the data was not applied, so defaults are used
            // rather than an unset result.
            if (!samplingLoader.handled) {
                samplingLoader.loadDefault();
            }
            return samplingLoader.result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null is reached only when parse or loadDefault threw an exception.
        return null;
    }

}
