package com.manager.explorer.pop.app.analysis;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote config of storage analysis.
 */
public class AnalysisConfig extends JsonConfigLoader {
    public AnalysisConfig() {
        super(EncodedKeys.ANALYSIS);
    }
}
