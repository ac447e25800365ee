/*
 * Opens the inherited image viewer and logs an image-browser usage event on each creation, unless
 * the launching intent marks the open as local.
 */
package com.manager.explorer.pop.app;

import android.os.Bundle;

import com.manager.explorer.pop.app.imageviewer.ViewImage21;
import com.manager.explorer.statistics.StatisticsManager;

public class PopRemoteImageBrowser extends ViewImage21
{
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The extra defaults to false, so intents that lack it are counted as non-local opens.
        if (!getIntent().getBooleanExtra("islocalopen", false)) {
            StatisticsManager.getInstance().logEvent("act3", "image_browser");
        }
    }
}
