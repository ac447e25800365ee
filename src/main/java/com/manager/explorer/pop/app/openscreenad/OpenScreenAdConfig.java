package com.manager.explorer.pop.app.openscreenad;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote config of the open-screen ad.
 */
public class OpenScreenAdConfig extends JsonConfigLoader {
    public OpenScreenAdConfig() {
        super(EncodedKeys.OPEN_SCREEN_AD);
    }
}
