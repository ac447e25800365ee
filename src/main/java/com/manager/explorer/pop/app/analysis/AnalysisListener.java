package com.manager.explorer.pop.app.analysis;

import controlfile.ScanResult;

import java.util.List;

/**
 * Told when a storage analysis starts on its root folders, of each folder or file it finds on the
 * way, and when it has finished.
 */
public interface AnalysisListener {
    void onStart(List<String> roots);

    void onMediaFile(ScanResult result);

    void finish();
}
